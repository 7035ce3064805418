/*
 * Drives a reset form: a phone number gets an SMS code through SendSms, then the number, code and
 * new password are posted to the endpoint named by api. smsType, api and succeedMsg are the only
 * values the flow reads that set which variant it is. When the SMS request succeeds, a one-second
 * Timer starts whose task posts the remaining seconds to mHandler. mHandler keeps the code button
 * disabled and relabelled until the count runs out, then re-enables it and cancels the timer.
 * onDestroy cancels the timer so no ticks arrive once the screen is gone.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.elvatix.luck.huiyuanhealthy.R;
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

@InjectLayer(value = R.layout.activity_forget_password, parent = R.id.rl_body_main)
public class ForgetPasswordActivity extends BaseActivity {


    // RegistereActivity runs the same form and flow with its own values
    String smsType = "2", api = "ForgetPassword", succeedMsg = "修改成功！";

    @InjectView()
    EditText et_username;

    @InjectView()
    EditText et_code;

    @InjectView()
    EditText et_password;

    @InjectView()
    EditText et_password2;

    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_getcode;

    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_reg_submit;

    @Override
    public void initView() {
        setTitle("忘记密码");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The code button needs a non-empty number that passes Tools.isMobileNO, and sms
            // receives the text as typed.
            case R.id.btn_getcode:// 获取验证码
                if (Tools.isNull(et_username)) {
                    T.showToast(mContext, "请输入手机号码");
                } else if (!Tools.isMobileNO(et_username.getText().toString())) {
                    T.showToast(mContext, "手机号码格式错误");
                } else {
                    sms(et_username.getText().toString());
                }
                break;
            case R.id.btn_reg_submit:// 提交
                // The checks run in order and stop at the first failure, so each tap shows at most
                // one message.
                if (Tools.isNull(et_username)) {
                    T.showToast(mContext, "请输入用户名");
                } else if (!Tools.isMobileNO(et_username.getText().toString())) {
                    T.showToast(mContext, "手机号码格式错误");
                } else if (Tools.isNull(et_code)) {
                    T.showToast(mContext, "请输入验证码");
                } else if (Tools.isNull(et_password)) {
                    T.showToast(mContext, "请输入密码");
                } else if (et_password.getText().toString().trim().length() < 6) {
                    T.showToast(mContext, "密码不能少于6位");
                } else if (Tools.isNull(et_password2)) {
                    T.showToast(mContext, "请输入确认密码");
                } else if (!et_password.getText().toString().equals(et_password2.getText().toString())) {
                    showToast("两次密码输入不一致");
                } else {
                    ChangPassword();
                }
                break;
        }

    }

    /**
     * 忘记密码 修改密码的信息提交
     */
    private void ChangPassword() {
        // The dialog is opened here, and both callbacks must close it.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {
                    @Override
                    public void onGetDataSucceed(ResponseEntity r) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        String json = r.getContentAsString();
                        HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(json);
                        if (Tools.formatString(hashMap.get(HttpUtils.STATUS)).equals(
                                HttpUtils.SUCCEED)) {
                            T.showToast(
                                    mContext,
                                    succeedMsg);
                            // Success shows succeedMsg instead of the server's MSG and then closes
                            // the screen.
                            finish();
                        } else {
                            T.showToast(
                                    mContext,
                                    Tools.formatString(hashMap
                                            .get(HttpUtils.MSG)));
                        }
                    }

                    @Override
                    public void onGetDataFailed(ResponseEntity r) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        T.showToast(mContext, "网络错误");
                    }
                });

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Ten leading digits of the millisecond clock give the whole-second time, which is hashed
        // with HttpUtils.KEY into the token.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        // The session id is sent as an empty string rather than read from preferences.
        params.put(HttpUtils.SESSIONID, "");
        params.put("mobile", et_username.getText().toString());
        params.put("password", et_password.getText().toString());
        params.put("code", et_code.getText().toString());
        controller.getData("http://203.0.113.10/ApiV1/" + api, params);
    }

    /**
     * 发送验证码
     */
    private void sms(String phone) {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {
                    @Override
                    public void onGetDataSucceed(ResponseEntity r) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);

                        String json = r.getContentAsString();
                        HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(json);

                        if (Tools.formatString(hashMap.get(HttpUtils.STATUS)).equals(
                                HttpUtils.SUCCEED)) {
                            // The countdown starts only after the server accepts the request, so a
                            // failed send leaves the button usable.
                            startCount();
                            T.showTips(R.mipmap.tips_success, "验证码获取成功",
                                    mContext);
                        } else {
                            T.showToast(mContext, Tools.formatString(hashMap.get(HttpUtils.MSG)));
                        }

                    }

                    @Override
                    public void onGetDataFailed(ResponseEntity r) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        T.showToast(mContext, "网络错误");
                    }
                });

        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, "");
        params.put("mobile", phone);
        params.put("type", smsType);
        controller.getData("http://203.0.113.10/ApiV1/SendSms", params);
    }

    /**
     * count holds the seconds left and is reset to 60 when a run ends, so the next startCount
     * counts down from 60 again.
     */
    private int count = 60;
    private TimerTask tk;
    private Timer tm;

    /**
     * 开始计时
     */
    private void startCount() {
        // Each call makes a fresh Timer and task and stores them in tm and tk, which mHandler and
        // onDestroy later cancel.
        tm = new Timer();
        tk = new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer thread, so it only posts messages, and mHandler
                // applies them to the button on the thread it was created on.
                Message msg = mHandler.obtainMessage();
                // The first tick fires at once and decrements before sending, so the button first
                // shows 59. It reads 1 on the 59th tick, and the 60th tick sends message 11
                // instead.
                count--;
                if (count > 0) {
                    msg.arg1 = count;
                    msg.what = 0;
                    msg.obj = count;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(11);
                    count = 60;
                }
            }
        };
        // Fires at once, then every 1000 ms until it is cancelled.
        tm.schedule(tk, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tm is still null when no code was ever requested, so the check avoids a null call.
        if (tm != null) {
            tm.cancel();
        }
    }

    /**
     * 计时时间处理器
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 carries the remaining seconds in arg1, and obj holds the same
                    // number; the button stays disabled and shows the count.
                    btn_getcode.setEnabled(false);
                    btn_getcode.setBackground(getResources().getDrawable(
                            R.drawable.reg_code2_shadow));
                    btn_getcode.setText(msg.arg1 + "秒");
                    break;

                case 11:
                    btn_getcode.setEnabled(true);
                    btn_getcode.setBackground(getResources().getDrawable(
                            R.drawable.reg_code_shadow));
                    btn_getcode.setText("获取验证码");
                    // Cancelling both the task and the timer stops the Timer thread; count was
                    // already reset to 60 in run before this message was sent.
                    tk.cancel();
                    tm.cancel();
                    break;

                default:
                    break;
            }
        }
    };
}
