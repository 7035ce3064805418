// Stand-in for the WeChat Open SDK (not available from any registry here): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
