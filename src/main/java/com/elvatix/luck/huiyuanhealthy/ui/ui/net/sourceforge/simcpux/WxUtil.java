package com.elvatix.luck.huiyuanhealthy.ui.ui.net.sourceforge.simcpux;

public class WxUtil {
    public static final String appId = "YOUR_WECHAT_PAY_APP_ID";

}
