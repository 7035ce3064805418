/*
 * Receives the WeChat SDK's payment result. onCreate and onNewIntent both pass the launching
 * intent to an IWXAPI built with WxUtil's app id, and that object calls back onResp. A successful
 * pay opens ApplySucessActivity; any other outcome shows a failure toast. The activity finishes in
 * both cases.
 */
package com.elvatix.luck.huiyuanhealthy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvatix.luck.huiyuanhealthy.ui.ui.net.sourceforge.simcpux.WxUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.ApplySucessActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxUtil.appId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest payment intent when a running instance
        // is reused, instead of the one it was created with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The response type and the error code must both match. A pay response with any other
        // code, or a response of another type, falls through to the failure toast.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            startActivity(new Intent(this, ApplySucessActivity.class));
        } else {
            T.showToast(this, "支付失败");
        }
        finish();
    }
}
