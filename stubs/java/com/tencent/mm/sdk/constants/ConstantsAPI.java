// Stand-in for the WeChat Open SDK (not available from any registry here): command types.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
