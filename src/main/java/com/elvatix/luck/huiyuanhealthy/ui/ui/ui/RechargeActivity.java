/*
 * Shows the stored balance and starts a top-up. The entered amount is sent to the Recharge
 * endpoint, and the order number it returns is passed to WxUtil.pay. A REPEAT status shows the
 * server message and calls repeatLogOut; any other non-success status only shows the message. The
 * record row opens ApplyListActivity.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
 * 我的经费：余额、充值（微信支付）、充值记录
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity {
    @InjectView
    TextView tv_money;
    @InjectView
    EditText et_money;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_recharge;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    RelativeLayout rl_apply_list;

    @Override
    public void initView() {
        setTitle("我的经费");
        // Adds this screen to ApplicationManager's list, as YesOrderActivity and
        // YesServiceActivity also do.
        ApplicationManager.addActivity(this);
        // The balance is the float stored under gold, 0 when missing, so a missing value shows as
        // "0.0"; this screen does not refresh it from the server.
        tv_money.setText(sp.getFloat("gold", 0) + "");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge:// 充值
                // Only blank input is rejected here; the trimmed text, such as "50", goes
                // unchanged into the money parameter.
                if (Tools.isNull(et_money)) {
                    T.showToast(mContext, "请输入充值金额");
                } else {
                    Recharge(et_money.getText().toString().trim());
                }
                break;
            case R.id.rl_apply_list:// 充值记录
                startAct(ApplyListActivity.class);
                break;
        }
    }

    /**
     * 充值下单
     */
    private void Recharge(String money) {
        // Both callbacks send CLOSE_DIALOG first, so the dialog closes whatever the result.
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
                    // tid in the response data is the order number passed to the payment call.
                    WxUtil.pay(mContext, Tools.formatString(data.get("tid")));
                } else if (Tools.formatString(myData.get(HttpUtils.STATUS)).equals(HttpUtils.REPEAT)) {
                    T.showToast(mContext, Tools.formatString(myData.get(HttpUtils.MSG)));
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
        // The first 10 of the 13 millisecond digits give epoch seconds. The token is MD5(time +
        // KEY), so both parameters must use this same string.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        // The session id and uid come from sp, and are empty strings when nothing is stored.
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        params.put("uid", sp.getString("uid", ""));
        params.put("money", money);
        controller.getData("http://203.0.113.10/ApiV1/Recharge", params);
    }


}
