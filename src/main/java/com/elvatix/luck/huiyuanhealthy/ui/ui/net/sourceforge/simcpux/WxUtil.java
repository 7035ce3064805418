/*
 * Holds the WeChat app id shared with AppRegister. Starts a payment by sending a PayReq that
 * carries that id, with the given order id as prepayId.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.net.sourceforge.simcpux;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxUtil {
    public static final String appId = "YOUR_WECHAT_PAY_APP_ID";

    /**
     * 微信支付（预支付单号即订单号 tid），结果回到 wxapi.WXPayEntryActivity
     */
    public static void pay(Context context, String tid) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.prepayId = tid;
        WXAPIFactory.createWXAPI(context, appId).sendReq(req);
    }
}
