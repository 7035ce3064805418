/*
 * Collects a health-check booking form for the package passed in through the launching intent,
 * requests an SMS verification code, and then submits the booking to the server. Every click from
 * the injected views goes to onClick, which validates input before calling sms or Booking. The
 * popups and the date dialog write the chosen sex, marital status and date into the fields and
 * labels that Booking later reads. After a successful code request, a Timer counts down on a
 * background thread and posts messages to mHandler, which updates the code button on the main
 * thread. A booking reply with the REPEAT status starts a logout request, which clears the stored
 * preferences and returns to the login screen.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.elvatix.luck.huiyuanhealthy.ui.ui.date_select.DateTimeSelectorDialogBuilder;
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

/**
 * 预约体检
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_yu_yue_ti_jian)
public class YuYueTiJianActivity extends BaseActivity implements DateTimeSelectorDialogBuilder.OnSaveListener {
    /**
     * Package id taken from the intent; it is sent with the booking and passed on to the order
     * screen.
     */
    private String cid = "";
    private String title = "";
    private String price = "";
    /**
     * Gender code sent as "gender": "1" for the first popup choice and "2" for the second. It
     * stays "1" until the popup changes it, and marry below works the same way.
     */
    private String sex = "1";
    private String marry = "1";
    /**
     * Seconds left in the countdown. The timer task decrements it and sets it back to 60 when it
     * reaches zero, so each new countdown starts from 60.
     */
    private int count = 60;
    private String logo = "";
    @InjectView
    EditText et_beizhu;
    @InjectView
    EditText et_card;
    @InjectView
    EditText et_name;
    @InjectView
    EditText et_iphne;
    @InjectView
    EditText et_username;
    @InjectView
    EditText et_age;
    @InjectView
    EditText et_code;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    TextView tv_time;
    @InjectView
    ImageView iv_logo;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    TextView tv_tit;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    TextView tv_sex;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    TextView tv_money;
    @InjectView
    EditText et_phone;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    TextView tv_marry;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    Button btn_getcode;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    Button btn_yes;
    /**
     * Created on the first tap of tv_time and reused afterwards, so the save listener is
     * registered only once.
     */
    private DateTimeSelectorDialogBuilder dialogBuilder;

    @Override
    public void initView() {
        setTitle("预约体检");
        ApplicationManager.addYueActivity(this);
        ApplicationManager.addActivity(this);
        // Intent extras that are absent come back as null, and title and price are then shown and
        // forwarded as they are.
        cid = getIntent().getStringExtra("cid");
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");
        logo = getIntent().getStringExtra("logo");
        // The logo is loaded only when the extra is present, with a mipmap placeholder passed
        // through the application's display options.
        if (!Tools.isNull(logo)) {
            ImageLoader.getInstance().displayImage("http://203.0.113.10/" + logo, iv_logo,
                    MyApplication.getInstance().getOptions(R.mipmap.quna1a));
        }
        tv_tit.setText(title);
        // The price is shown with a yuan sign in front, so a price of "299" appears as ￥299.
        tv_money.setText("￥" + price);
    }

    /**
     * The injected binders name this method as onClick, so it must keep that name and its View
     * parameter for clicks to arrive here.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getcode:
                // A code request checks only et_iphne, the booker's phone. Booking later sends
                // that same field as "mobile" together with the code.
                if (Tools.isNull(et_iphne.getText().toString())) {
                    T.showToast(mContext, "请输入手机号");
                } else if (!Tools.isMobileNO(et_iphne.getText().toString())) {
                    T.showToast(mContext, "手机号码格式错误");
                } else {
                    sms(et_iphne.getText().toString());
                }
                break;
            case R.id.tv_time:
                if (dialogBuilder == null) {
                    dialogBuilder = DateTimeSelectorDialogBuilder.getInstance(this);
                    dialogBuilder.setOnSaveListener(this);
                }
                dialogBuilder.show();
                break;
            case R.id.tv_sex:
                new PopupWindows(mContext, v, 1);
                break;
            case R.id.btn_yes:
                // The checks run in a fixed order and stop at the first failure, showing one
                // toast. If both age and contact phone are empty, only the age message appears.
                // Booking runs only when every check passes.
                if (Tools.isNull(et_username)) {
                    T.showToast(mContext, "请输入体检人姓名");
                } else if (Tools.isNull(et_age)) {
                    T.showToast(mContext, "请输入体检人年龄");
                } else if (Tools.isNull(tv_sex)) {
                    T.showToast(mContext, "请选择性别");
                } else if (Tools.isNull(tv_marry)) {
                    T.showToast(mContext, "请选择婚否");
                } else if (Tools.isNull(tv_time)) {
                    T.showToast(mContext, "请选择体检日期");
                } else if (Tools.isNull(et_phone)) {
                    T.showToast(mContext, "请输入联系电话");
                } else if (!Tools.isMobileNO(et_phone.getText().toString())) {
                    T.showToast(mContext, "手机号码格式错误");
                } else if (Tools.isNull(et_card)) {
                    T.showToast(mContext, "请输入身份证号");
                } else if (!Tools.personIdValidation(et_card.getText().toString().trim())) {
                    T.showToast(mContext, "身份证号格式错误");
                } else if (Tools.isNull(et_name)) {
                    T.showToast(mContext, "请输入预约人姓名");
                } else if (Tools.isNull(et_iphne)) {
                    T.showToast(mContext, "请输入预约人电话");
                } else if (Tools.isNull(et_code)) {
                    T.showToast(mContext, "请输入验证码");
                } else {
                    Booking();
                }
                break;
            case R.id.tv_marry:
                new PopupWindows(mContext, v, 2);
                break;
        }
    }

    /**
     * A two-choice sheet that appears as soon as it is constructed. Flag 1 chooses sex and flag 2
     * chooses marital status. With any other flag the buttons keep their layout text and only
     * dismiss the sheet.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent, final int flag) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.activity_translate_in));
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.activity_translate_out));

            // The sheet fills the window and takes focus, and it is shown at the bottom of the
            // parent's window at once, so creating it is enough to display it.
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            switch (flag) {
                case 1:
                    bt1.setText("男");
                    bt2.setText("女");
                    break;
                case 2:
                    bt1.setText("未婚");
                    bt2.setText("已婚");
                    break;
            }
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            // The first button always stores code "1" and the second code "2". The label and the
            // stored code change together, so the form shows what Booking will send.
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (flag) {
                        case 1:
                            sex = "1";
                            tv_sex.setText("男");
                            break;
                        case 2:
                            marry = "1";
                            tv_marry.setText("未婚");
                            break;
                    }
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (flag) {
                        case 1:
                            sex = "2";
                            tv_sex.setText("女");
                            break;
                        case 2:
                            marry = "2";
                            tv_marry.setText("已婚");
                            break;
                    }
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

    }

    /**
     * This handler is created while the activity is built on the main thread, so its messages
     * update the button there. The timer task runs on its own thread and must go through it.
     * Message 0 carries the remaining seconds in arg1, and message 11 ends the countdown.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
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
                    // Cancelling here stops the ticks. A later successful code request builds a
                    // new Timer and task in startCount.
                    countTask.cancel();
                    countTimer.cancel();
                    break;
            }

        }
    };

    private Timer countTimer;
    private TimerTask countTask;

    /**
     * Shows the loading dialog and closes it on both success and failure, so the dialog never
     * stays open after a reply.
     */
    private void sms(String phone) {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {

                    @Override
                    public void onGetDataSucceed(ResponseEntity dataEntity) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        String jsonStr = dataEntity.getContentAsString();
                        HashMap<String, Object> data = JsonUtil
                                .parseJsonFinal(jsonStr);
                        // Only a SUCCEED status starts the countdown. Any other status shows the
                        // server's MSG text, and a network failure shows a generic error. In both
                        // cases the button stays enabled for another try.
                        if (Tools.formatString(data
                                .get(HttpUtils.STATUS))
                                .equals(HttpUtils.SUCCEED)) {
                            startCount();
                            T.showTips(R.mipmap.tips_success, "验证码获取成功",
                                    mContext);
                        } else {
                            T.showToast(mContext, Tools.formatString(data.get(HttpUtils.MSG)));
                        }
                    }

                    @Override
                    public void onGetDataFailed(ResponseEntity dataEntity) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        T.showToast(mContext, "网络错误");
                    }
                });
        // The first ten digits of the millisecond clock are the whole seconds since the epoch:
        // 1234567890123 becomes "1234567890". The token is the MD5 of that value joined with
        // HttpUtils.KEY, so it changes every second.
        String time = String.valueOf(System.currentTimeMillis()).substring(0,
                10);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        map.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        map.put("mobile", phone);
        map.put("type", "2");
        controller.getData("http://203.0.113.10/ApiV1/SendSms", map);
    }

    /**
     * The task is scheduled with no delay and a one-second period, so the first run happens at
     * once. Starting from 60, the button shows 59秒, then counts down to 1秒. On the sixtieth run
     * count reaches 0, message 11 re-enables the button, and count is set back to 60.
     */
    private void startCount() {
        countTimer = new Timer();
        countTask = new TimerTask() {
            public void run() {
                Message msg = mHandler.obtainMessage();
                count--;
                // count is changed on the timer thread and read only there, and the handler
                // receives a copy in arg1. msg.obj holds the same value, but handleMessage does
                // not read it.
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
        countTimer.schedule(countTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countTimer != null) {
            countTimer.cancel();
        }
    }


    /**
     * Sends the full form. gender and marry come from the popup codes, and stime is the tv_time
     * text converted by Tools.getStringToGetLongTime. The session id and uid come from
     * preferences, with empty strings when they are missing. The same time and token scheme as sms
     * is used.
     */
    private void Booking() {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {

                    @Override
                    public void onGetDataSucceed(ResponseEntity dataEntity) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        String jsonStr = dataEntity.getContentAsString();
                        HashMap<String, Object> data = JsonUtil
                                .parseJsonFinal(jsonStr);
                        if (Tools.formatString(data
                                .get(HttpUtils.STATUS))
                                .equals(HttpUtils.SUCCEED)) {
                            // On success, the tid is read from the map under HttpUtils.DATA. It is
                            // passed to YesOrderActivity together with the package extras this
                            // screen received.
                            String tid = Tools.formatString(((HashMap) data.get(HttpUtils.DATA)).get("tid"));
                            Bundle bundle = new Bundle();
                            bundle.putString("tid", tid);
                            bundle.putString("cid", cid);
                            bundle.putString("logo", logo);
                            bundle.putString("price", price);
                            bundle.putString("title", title);
                            startAct(YesOrderActivity.class, bundle);
                        } else if (Tools.formatString(data
                                .get(HttpUtils.STATUS))
                                .equals(HttpUtils.REPEAT)) {
                            T.showToast(mContext, Tools.formatString(data.get(HttpUtils.MSG)));
                            LogOut();
                        } else {
                            T.showToast(mContext, Tools.formatString(data.get(HttpUtils.MSG)));
                        }
                    }

                    @Override
                    public void onGetDataFailed(ResponseEntity dataEntity) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        T.showToast(mContext, "网络错误");
                    }
                });
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0,
                10);
        map.put("time", time);
        map.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        map.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        map.put("uid", sp.getString("uid", ""));
        map.put("cid", cid);
        map.put("tname", et_username.getText().toString());
        map.put("tage", et_age.getText().toString());
        map.put("gender", sex);
        map.put("marry", marry);
        map.put("price", price);
        map.put("stime", Tools.getStringToGetLongTime(tv_time.getText().toString()));
        map.put("phone", et_phone.getText().toString());
        map.put("id_number", et_card.getText().toString());
        map.put("yname", et_name.getText().toString());
        map.put("code", et_code.getText().toString());
        map.put("mobile", et_iphne.getText().toString());
        map.put("comment", et_beizhu.getText().toString());
        controller.getData("http://203.0.113.10/ApiV1/Booking", map);
    }

    /**
     * Sends only the time, the token and the session id. The loading dialog closes on every reply,
     * and a failed logout leaves the user on this screen with a toast.
     */
    private void LogOut() {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {

                    @Override
                    public void onGetDataSucceed(ResponseEntity dataEntity) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        String jsonStr = dataEntity.getContentAsString();
                        HashMap<String, Object> data = JsonUtil
                                .parseJsonFinal(jsonStr);
                        if (Tools.formatString(data
                                .get(HttpUtils.STATUS))
                                .equals(HttpUtils.SUCCEED)) {
                            // clear() removes every stored key, including SESSIONID and uid, and
                            // commit() writes this synchronously before the login screen opens.
                            // Later requests therefore send empty strings until a new login stores
                            // values again.
                            SharedPreferences.Editor edit = sp.edit();
                            edit.clear();
                            edit.commit();
                            // The login screen is started before ApplicationManager.AppExit and
                            // finish, so the app is left on LoginActivity.
                            startAct(LoginActivity.class);
                            ApplicationManager.AppExit();
                            finish();
                        } else {
                            T.showToast(mContext, Tools.formatString(data.get(HttpUtils.MSG)));
                        }
                    }

                    @Override
                    public void onGetDataFailed(ResponseEntity dataEntity) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        T.showToast(mContext, "网络错误");
                    }
                });
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0,
                10);
        map.put("time", time);
        map.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        map.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        controller.getData("http://203.0.113.10/ApiV1/Logout", map);
    }

    @Override
    public void onSaveSelectedDate(String selectedDate) {
        tv_time.setText(selectedDate);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused EditText's bounds in window coordinates. For a
     * field at (20,300) sized 400x80, a touch at (100,350) is inside and returns false, while
     * (100,500) returns true. The comparisons are strict, so a touch exactly on an edge counts as
     * outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a focused view that is not an EditText never hides the keyboard.
        return false;
    }
}
