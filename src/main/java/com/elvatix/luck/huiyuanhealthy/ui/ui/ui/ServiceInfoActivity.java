/*
 * Collects the buyer's name, phone number and SMS code for the card passed in from
 * ServiceDetailsActivity, then submits the purchase. sms requests a code, and only a success
 * status starts a 60-second countdown. The countdown runs on a Timer thread and reaches the button
 * through mHandler, which does the UI work. btn_ok checks login and the fields in order, then
 * calls BuyCard. BuyCard opens YesServiceActivity on success, or calls LogOut on a REPEAT status;
 * LogOut clears stored preferences and restarts at LoginActivity.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;
import com.elvatix.luck.huiyuanhealthy.ui.ui.custom_view.RoundImageView;
import com.elvatix.luck.huiyuanhealthy.ui.ui.dialog.CustomDialog;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_service_info)
public class ServiceInfoActivity extends BaseActivity {
    @InjectView
    EditText et_username, et_phone, et_code;
    @InjectView
    RoundImageView iv_icon;
    @InjectView
    TextView tv_tc_title, tv_money, tv_desc;
    @InjectView(binders = {@InjectBinder(listeners = {OnClick.class}, method = "onClick")})
    Button btn_getcode, btn_ok;
    /**
     * tm and tk are created only by startCount, so both stay null until a code request succeeds.
     */
    private Timer tm;
    private TimerTask tk;
    private String title = "", price = "", desc = "", logo = "", mid = "";
    /**
     * Seconds left on the countdown; the timer task resets it to 60 when it reaches zero, ready
     * for the next request.
     */
    private int count = 60;
    /**
     * Receives messages from the Timer thread and applies them to the button. Message 0 disables
     * the button and shows arg1 seconds. Message 11 re-enables it and cancels the task and the
     * timer. Message 11 is sent only by the task, so tk and tm are already set when it arrives.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    btn_getcode.setEnabled(false);
                    btn_getcode.setBackground(getResources().getDrawable(R.drawable.reg_code2_shadow));
                    btn_getcode.setText(msg.arg1 + "秒");
                    break;
                case 11:
                    btn_getcode.setEnabled(true);
                    btn_getcode.setBackground(getResources().getDrawable(R.drawable.reg_code_shadow));
                    btn_getcode.setText("获取验证码");
                    tk.cancel();
                    tm.cancel();
                    break;
            }
        }
    };
    @Override
    public void initView() {
        setTitle("购买会员卡");
        ApplicationManager.addActivity(this);
        ApplicationManager.addYueActivity(this);
        // These extras come from the Bundle built in ServiceDetailsActivity.onClick; logo may be
        // empty if the details request never succeeded.
        logo = getIntent().getStringExtra("logo");
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");
        desc = getIntent().getStringExtra("desc");
        mid = getIntent().getStringExtra("mid");
        if (!Tools.isNull(logo)) {
            ImageLoader.getInstance().displayImage("http://203.0.113.10/" + logo, iv_icon, MyApplication.getInstance().getOptions(R.mipmap.peitu_back2));
        } else {
            // With no logo path, a bundled image is shown instead of loading from the network.
            iv_icon.setImageResource(R.mipmap.quna1a);
        }
        tv_tc_title.setText(title);
        // An empty price shows a blank label with no currency sign; the same price field is later
        // sent by BuyCard.
        if(!Tools.isNull(price)){
            tv_money.setText("￥"+price);
        }else{
            tv_money.setText("");
        }

        tv_desc.setText(desc);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getcode:
                // The phone must be present and valid before a code is requested. The format check
                // uses the raw text, but the number sent is trimmed.
                if (Tools.isNull(et_phone)) {
                    T.showToast(mContext, "请输入手机号");
                } else if (!Tools.isMobileNO(et_phone.getText().toString())) {
                    T.showToast(mContext, "手机号码格式错误");
                } else {
                    sms(et_phone.getText().toString().trim());
                }
                break;
            case R.id.btn_ok:
                // Login is checked before any field. The field checks then run in order and stop
                // at the first failure, so only one message appears per tap.
                String isLogin = sp.getString(HttpUtils.SESSIONID, "");
                if (Tools.isNull(isLogin)) {
                    startAct(LoginActivity.class);
                } else {
                    if (Tools.isNull(et_username)) {
                        T.showToast(mContext, "请输入名称");
                    } else if (Tools.isNull(et_phone)) {
                        T.showToast(mContext, "请输入手机号");
                    } else if (!Tools.isMobileNO(et_phone.getText().toString())) {
                        T.showToast(mContext, "手机号码格式错误");
                    } else if (Tools.isNull(et_code)) {
                        T.showToast(mContext, "请输入验证码");
                    } else {
                        // The SMS code is not passed here; BuyCard reads et_code itself when it
                        // builds the request.
                        BuyCard(mid, et_username.getText().toString(), et_phone.getText().toString());
                    }
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void sms(final String phone) {
        // Each callback sends CLOSE_DIALOG before anything else, so the dialog never stays open
        // after the request ends.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity arg0) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = arg0.getContentAsString();
                HashMap<String, Object> myData = JsonUtil
                        .parseJsonFinal(jsonStr);
                if (Tools.formatString(myData.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    // The countdown starts only after a success status; a failed or rejected
                    // request leaves the button enabled.
                    startCount();
                    T.showTips(R.mipmap.tips_success, "验证码获取成功", mContext);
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
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        params.put("mobile", phone);
        params.put("type", "2");
        controller.getData("http://203.0.113.10/ApiV1/SendSms", params);
    }

    private void startCount() {
        // A new Timer and task replace the fields on every call. The first tick has no delay, so
        // the button is disabled almost at once.
        tm = new Timer();
        tk = new TimerTask() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                // Trace: the first run takes 60 to 59 and shows 59. The 59th run shows 1. The 60th
                // run makes it 0, which takes the else branch.
                count--;
                if (count > 0) {
                    msg.arg1 = count;
                    msg.what = 0;
                    msg.obj = count;
                    mHandler.sendMessage(msg);
                } else {
                    // Sends message 11 to end the countdown, then resets count so that a later
                    // startCount starts again from 60.
                    mHandler.sendEmptyMessage(11);
                    count = 60;
                }
            }
        };
        // Runs on the Timer's own thread with a 1000 ms period, so UI changes go through mHandler
        // rather than being made here.
        tm.schedule(tk, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tm is null when no code was ever requested; cancelling stops the ticks from reaching a
        // destroyed activity.
        if (tm != null) {
            tm.cancel();
        }
    }

    /**
     * 会员卡购买
     */
    private void BuyCard(String mid, String yname, String phone) {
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
                  Bundle b = new Bundle();
                    b.putString("tid", Tools.formatString(data.get("tid")));
                    b.putString("mid", Tools.formatString(data.get("mid")));
                    // The next screen gets tid and mid from the response data, not the local mid.
                    // finish removes this screen so Back does not return to the form.
                    startAct(YesServiceActivity.class, b);
                    finish();
                } else if (Tools.formatString(myData.get(HttpUtils.STATUS)).equals(HttpUtils.REPEAT)) {
                    T.showToast(mContext, Tools.formatString(myData.get(HttpUtils.MSG)));
                    LogOut();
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
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        // uid is read from the same stored preferences as the session id; it is empty if it was
        // never saved.
        params.put("uid", sp.getString("uid", ""));
        params.put("mid", mid);
        params.put("yname", yname);
        params.put("phone", phone);
        // The code is read from the field at send time, after onClick has checked that it is not
        // empty.
        params.put("code", et_code.getText().toString()+"");
        // This uses the price field from the intent; BuyCard has no price parameter.
        params.put("price", price);
        controller.getData("http://203.0.113.10/ApiV1/BuyCard", params);
    }
    /**
     * 注销
     */
    private void LogOut() {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity arg0) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = arg0.getContentAsString();
                HashMap<String, Object> myData = JsonUtil
                        .parseJsonFinal(jsonStr);
                if (Tools.formatString(myData.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    SharedPreferences.Editor spe = sp.edit();
                    // Clearing every stored preference also removes the session id, so later login
                    // checks treat the user as logged out.
                    spe.clear();
                    spe.commit();
                    startAct(LoginActivity.class);
                    // LoginActivity is started before AppExit and finish run.
                    ApplicationManager.AppExit();
                    finish();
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
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        controller.getData("http://203.0.113.10/ApiV1/Logout", params);
    }
    private void PhoneDialog() {
        // The dialog is three quarters of the screen width and a quarter of its height, using the
        // screen size stored on MyApplication.
        CustomDialog dialog = new CustomDialog(
                mContext,
                MyApplication.screenWidth * 3 / 4,
                MyApplication.screenHeight / 4,
                R.layout.wind_yueyu_dialog_xml, R.style.Theme_dialog);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        Button btn_commit = (Button) dialog.findViewById(R.id.btn_commit);
        tv_title.setText("提示");
        tv_content.setText("稍候我们将会与您进行联系\n请保持电话畅通");
        // The dialog cannot be cancelled, so btn_commit is the only way out, and it finishes the
        // activity.
        dialog.setCancelable(false);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

}
