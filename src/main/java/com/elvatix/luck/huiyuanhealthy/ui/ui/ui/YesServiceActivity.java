/*
 * Confirms a membership card order. The order number comes from the intent and is shown at once,
 * while CardCon fetches the card's title and price by mid. Paying passes tid to WxUtil.pay without
 * waiting for CardCon to finish. A REPEAT status shows the message and calls repeatLogOut, as in
 * RechargeActivity.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.net.sourceforge.simcpux.WxUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 会员卡订单确认与支付
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_yes_service)
public class YesServiceActivity extends BaseActivity {
    @InjectView
    TextView tv_name, tv_money, tv_tid;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_pay;
    /**
     * tid is the order to pay and mid is the card whose details are shown; either is null if the
     * intent lacks it.
     */
    private String tid = "", mid = "";

    @Override
    public void initView() {
        setTitle("确认订单");
        ApplicationManager.addActivity(this);
        tid = getIntent().getStringExtra("tid");
        mid = getIntent().getStringExtra("mid");
        // The order number is shown before the request, so it is visible even if CardCon fails.
        tv_tid.setText("订单号：" + Tools.formatString(tid));
        CardCon();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                WxUtil.pay(mContext, tid);
                break;
        }
    }

    /**
     * 会员卡详情
     */
    private void CardCon() {
        // Both callbacks send CLOSE_DIALOG first, so the dialog closes on success and on failure.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity arg0) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = arg0.getContentAsString();
                HashMap<String, Object> myData = JsonUtil
                        .parseJsonFinal(jsonStr);
                if (Tools.formatString(myData.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    HashMap<String, Object> data = (HashMap<String, Object>) myData.get(HttpUtils.DATA);
                    tv_name.setText(Tools.formatString(data.get("title")));
                    String price = Tools.formatString(data.get("price"));
                    // A blank price shows the fixed label 私人定制卡 instead of an amount; a price of
                    // "299" would show as ￥299.
                    if (!Tools.isNull(price)) {
                        tv_money.setText("￥" + price);
                    } else {
                        tv_money.setText("私人定制卡");
                    }
                } else if (Tools.formatString(myData.get(HttpUtils.STATUS)).equals(HttpUtils.REPEAT)) {
                    T.showToast(mContext, Tools.formatString(myData.get(HttpUtils.MSG)));
                    // The server message is toasted before repeatLogOut runs, so the user sees
                    // why.
                    repeatLogOut();
                } else {
                    T.showToast(mContext, Tools.formatString(myData.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity arg0) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                T.showToast(mContext, "网络错误");
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Keeping the first 10 of the 13 millisecond digits gives epoch seconds, and the token
        // below is built from this same string.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        // The session id from sp, empty if none is stored, is sent along with mid; only mid, not
        // tid, decides which card is fetched.
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        params.put("mid", mid);
        controller.getData("http://203.0.113.10/ApiV1/CardCon", params);
    }


}
