/*
 * Books an appointment with an expert whose title, description, logo, type and eid arrive as
 * intent extras. The user enters a name and phone number, then picks a day and a time slot in a
 * dialog. The shared `list` of twelve slot maps drives a grid adapter, and `oldTime`, `ytime` and
 * `tm` carry the chosen day offset and timestamp from the dialog to the submit button. Submitting
 * sends `AddExpert`, which on success shows a closing dialog and on a `HttpUtils.REPEAT` status
 * calls `LogOut`, clearing preferences and returning to login.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.elvatix.luck.huiyuanhealthy.ui.ui.dialog.CustomDialog;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 预约专家
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_yu_yue)
public class YuYueActivity extends BaseActivity {

    /**
     * Both buttons route through `onClick` below via the injection binder, so each new button id
     * must also get a case in that switch.
     */
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_time, btn_yes;

    @InjectView
    TextView tv_type, tv_desc, tv_name, tv_cbTime;

    @InjectView
    EditText et_username, et_phone;

    @InjectView
    ImageView iv_icon;

    /**
     * Reassigned each time `cbTime` builds the picker dialog; the adapter's click handler copies
     * its current text into `tv_cbTime`.
     */
    private TextView tv_time;
    /**
     * Each map has a "time" label and an "isChecked" flag, where true means the slot can be tapped
     * (white) and false means it is greyed out and ignores taps.
     */
    private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private MyGridViewAdapter adapter;
    /**
     * Holds "date time" once a slot is tapped; `btn_yes` refuses to submit while it is empty, and
     * it is sent as the appointment time.
     */
    private String tm = "";
    private String eid = "";
    /**
     * Set by `toTime` to "year-month-day" for the day shown in the picker, and reset to empty by
     * `cbTime`, so an empty value means today.
     */
    private String ytime = "";
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Day offset from today shown in the picker; `btn_add` is disabled once it reaches 7 and
     * `btn_sub` once it reaches 0, keeping it within 0..7.
     */
    private int oldTime = 0;
    /**
     * `c`, `dayOfWeek` and `date` are evaluated once when the activity is constructed and later
     * supply the picker's opening header.
     */
    Calendar c = Calendar.getInstance();
    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
    SimpleDateFormat sDateFormat = new SimpleDateFormat("MM月dd日");
    String date = sDateFormat.format(new java.util.Date());

    @Override
    public void initView() {
        setTitle("预约专家");
        ApplicationManager.addActivity(this);
        String title = getIntent().getStringExtra("title");
        String desc = getIntent().getStringExtra("desc");
        String logo = getIntent().getStringExtra("logo");
        String type = getIntent().getStringExtra("type");
        // Kept in a field because `AddExpert` is called later from `onClick` with this id.
        eid = getIntent().getStringExtra("eid");
        tv_type.setText(type);
        tv_name.setText(title);
        tv_desc.setText(desc);
        // The logo is only requested when `Tools.isNull` rejects it, so a missing extra leaves
        // `iv_icon` with its layout image.
        if (!Tools.isNull(logo)) {
            ImageLoader.getInstance().displayImage("http://203.0.113.10/" + logo, iv_icon,
                    MyApplication.getInstance().getOptions(R.mipmap.quna1a));
        }
        // Fills the empty `list` once here; `cbTime` clears and refills it every time the picker
        // opens.
        initCbTime();
    }

    /**
     * 生成当天的预约时间段，已过去的时间段不可选
     */
    private void initCbTime() {
        // The first ten digits of the millisecond clock are the Unix time in seconds while that
        // value has 13 digits.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        String s = Tools.SubTime2(time);
        long toLong = Tools.getTimeToLong(s);
        // Each of the twelve cases differs only in its slot label. The current time, converted
        // through `Tools.getTimeToLong`, is compared with the slot converted the same way. Because
        // the test is a strict `>`, a slot whose converted value equals the current one still
        // stays selectable.
        for (int i = 0; i < 12; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            switch (i) {
                case 0:
                    if (toLong > Tools.getTimeToLong("8:30")) {
                        map.put("time", "8:30");
                        map.put("isChecked", false);
                    } else {
                        map.put("time", "8:30");
                        map.put("isChecked", true);
                    }
                    break;
                case 1:
                    if (toLong > Tools.getTimeToLong("9:00")) {
                        map.put("time", "9:00");
                        map.put("isChecked", false);
                    } else {
                        map.put("time", "9:00");
                        map.put("isChecked", true);
                    }
                    break;
                case 2:
                    if (toLong > Tools.getTimeToLong("9:30")) {
                        map.put("time", "9:30");
                        map.put("isChecked", false);
                    } else {
                        map.put("time", "9:30");
                        map.put("isChecked", true);
                    }
                    break;
                case 3:
                    if (toLong > Tools.getTimeToLong("10:00")) {
                        map.put("time", "10:00");
                        map.put("isChecked", false);
                    } else {
                        map.put("time", "10:00");
                        map.put("isChecked", true);
                    }
                    break;
                case 4:
                    if (toLong > Tools.getTimeToLong("10:30")) {
                        map.put("time", "10:30");
                        map.put("isChecked", false);
                    } else {
                        map.put("time", "10:30");
                        map.put("isChecked", true);
                    }
                    break;
                case 5:
                    if (toLong > Tools.getTimeToLong("12:00")) {
                        map.put("time", "12:00");
                        map.put("isChecked", false);
                    } else {
                        map.put("time", "12:00");
                        map.put("isChecked", true);
                    }
                    break;
                case 6:
                    if (toLong > Tools.getTimeToLong("12:30")) {
                        map.put("time", "12:30");
                        map.put("isChecked", false);
                    } else {
                        map.put("time", "12:30");
                        map.put("isChecked", true);
                    }
                    break;
                case 7:
                    if (toLong > Tools.getTimeToLong("13:30")) {
                        map.put("time", "13:30");
                        map.put("isChecked", false);
                    } else {
                        map.put("time", "13:30");
                        map.put("isChecked", true);
                    }
                    break;
                case 8:
                    if (toLong > Tools.getTimeToLong("14:30")) {
                        map.put("time", "14:30");
                        map.put("isChecked", false);
                    } else {
                        map.put("time", "14:30");
                        map.put("isChecked", true);
                    }
                    break;
                case 9:
                    if (toLong > Tools.getTimeToLong("15:30")) {
                        map.put("time", "15:30");
                        map.put("isChecked", false);
                    } else {
                        map.put("time", "15:30");
                        map.put("isChecked", true);
                    }
                    break;
                case 10:
                    if (toLong > Tools.getTimeToLong("16:30")) {
                        map.put("time", "16:30");
                        map.put("isChecked", false);
                    } else {
                        map.put("time", "16:30");
                        map.put("isChecked", true);
                    }
                    break;
                case 11:
                    if (toLong > Tools.getTimeToLong("18:30")) {
                        map.put("time", "18:30");
                        map.put("isChecked", false);
                    } else {
                        map.put("time", "18:30");
                        map.put("isChecked", true);
                    }
                    break;

                default:
                    break;
            }
            // Entries are appended, so callers must clear `list` first or the grid would show each
            // slot twice.
            list.add(map);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                // Checks run in order and only the first failure is toasted; the time check runs
                // last, so a valid form still needs a slot tapped in the picker.
                if (Tools.isNull(et_username)) {
                    T.showToast(mContext, "请输入您的姓名");
                } else if (Tools.isNull(et_phone)) {
                    T.showToast(mContext, "请输入联系方式");
                } else if (!Tools.isMobileNO(et_phone.getText().toString())) {
                    T.showToast(mContext, "手机号码格式错误");
                } else if (Tools.isNull(tm)) {
                    T.showToast(mContext, "请选择预约时间");

                } else {
                    // `tm` becomes `AddExpert`'s `ytime` parameter and is converted there with
                    // `Tools.getStringTimeToLong`.
                    AddExpert(eid, et_username.getText().toString(), tm,
                            et_phone.getText().toString());
                }

                break;
            case R.id.btn_time:
                cbTime();
                break;
            default:
                break;
        }
    }

    /**
     * 预约弹窗显示
     */
    private void PhoneDialog() {
        // Sized to three quarters of the screen width and a quarter of its height using the sizes
        // stored on `MyApplication`.
        final CustomDialog dialog = new CustomDialog(mContext, MyApplication.screenWidth * 3 / 4,
                MyApplication.screenHeight / 4, R.layout.wind_yueyu_dialog_xml,
                R.style.Theme_dialog);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        Button btn_commit = (Button) dialog.findViewById(R.id.btn_commit);
        tv_title.setText("您已成功提交预约！");
        tv_content.setText("稍候我们将会与您进行联系\n请保持电话畅通");
        // Back and outside taps cannot dismiss it, so the button below is the only exit, and it
        // also closes this screen.
        dialog.setCancelable(false);
        btn_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 选择预约时间段
     */
    private void cbTime() {
        // Each opening starts on today with no chosen date, which is why the label and the slot
        // flags are rebuilt further down.
        oldTime = 0;
        ytime = "";
        final CustomDialog dialog = new CustomDialog(mContext, MyApplication.screenWidth * 4 / 5,
                LinearLayout.LayoutParams.WRAP_CONTENT, R.layout.cb_main, R.style.Theme_dialog);
        GridView mGridView = (GridView) dialog.findViewById(R.id.mGridView);
        tv_time = (TextView) dialog.findViewById(R.id.tv_time);
        final Button btn_sub = (Button) dialog.findViewById(R.id.btn_sub);
        final Button btn_add = (Button) dialog.findViewById(R.id.btn_add);
        btn_sub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stepping back re-enables `btn_add`, since leaving offset 7 makes a later day
                // reachable again.
                if (oldTime > 0) {
                    oldTime--;
                    btn_add.setBackgroundResource(R.mipmap.sel_left_1x);
                    btn_add.setEnabled(true);
                }

                // Only on returning to today are the time-based grey-outs restored, by rebuilding
                // `list`; any later day keeps every slot selectable.
                if (oldTime == 0) {
                    btn_sub.setBackgroundResource(R.mipmap.def_left_1x);
                    btn_sub.setEnabled(false);
                    list.clear();
                    initCbTime();
                    adapter.notifyDataSetChanged();
                }

                // `toTime` also rewrites `ytime`, so the date a tap records always matches this
                // label.
                tv_time.setText(toTime(oldTime));
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moving to any future day marks all twelve slots selectable, because past times
                // only apply to today.
                if (oldTime < 30) {
                    oldTime++;
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).put("isChecked", true);
                    }
                    adapter.notifyDataSetChanged();
                    btn_sub.setBackgroundResource(R.mipmap.sel_right_1x);
                    btn_sub.setEnabled(true);
                }
                // Disables forward stepping at offset 7, so the `< 30` guard above is never the
                // limit that applies.
                if (oldTime >= 7) {
                    btn_add.setBackgroundResource(R.mipmap.def_right_1x);
                    btn_add.setEnabled(false);
                }
                tv_time.setText(toTime(oldTime));
            }
        });
        // Rebuilds the slots so the dialog opens on today with already-passed times greyed out,
        // regardless of the offset left from a previous opening.
        list.clear();
        initCbTime();
        String toWeek = ToWeek(dayOfWeek);
        // The opening header uses the construction-time `date` and `dayOfWeek`, while later steps
        // use `toTime`.
        tv_time.setText(date + " " + toWeek);
        // The adapter receives the dialog so a tap on a slot can dismiss it.
        adapter = new MyGridViewAdapter(dialog);
        mGridView.setAdapter(adapter);
        dialog.show();
    }

    /**
     * 当前选择时间的月日周
     */
    private String toTime(int oldTime) {
        String tm = "";
        Calendar c = Calendar.getInstance();
        // A lenient `Calendar` rolls day-of-month overflow into the next month, e.g. day 30 plus 3
        // in a 31-day month becomes day 2 of the following month.
        c.set(Calendar.DATE, c.get(Calendar.DATE) + oldTime);
        int year = c.get(Calendar.YEAR);// 获取年份
        int month = c.get(Calendar.MONTH) + 1;// 获取月份
        int date = c.get(Calendar.DATE);// 获取日
        int i = c.get(Calendar.DAY_OF_WEEK);// 获取周几，周日为1

        String week = ToWeek(i);
        tm = month + "月" + date + "日" + " " + week;
        // Side effect read by the slot click handler; month and day are not zero-padded here,
        // unlike `formatter`'s yyyy-MM-dd used when `ytime` is empty.
        ytime = year + "-" + month + "-" + date;
        return tm;
    }

    /**
     * 转汉字显示星期
     */
    private String ToWeek(int dayOfWeek) {
        // Maps `Calendar.DAY_OF_WEEK` values 1 (Sunday) to 7 (Saturday) onto Chinese weekday
        // names; any other value yields an empty string.
        String week = "";
        switch (dayOfWeek) {
            case 1:
                week = "星期日";
                break;
            case 2:
                week = "星期一";
                break;
            case 3:
                week = "星期二";
                break;
            case 4:
                week = "星期三";
                break;
            case 5:
                week = "星期四";
                break;
            case 6:
                week = "星期五";
                break;
            case 7:
                week = "星期六";
                break;

            default:
                break;
        }
        return week;
    }

    /**
     * 添加专家预约
     */
    private void AddExpert(String eid, String name, String ytime, String phone) {
        // Shows the loading dialog before the request; both callbacks send `CLOSE_DIALOG`, so
        // every outcome hides it.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {

                    @Override
                    public void onGetDataSucceed(ResponseEntity status) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        String jsonStr = status.getContentAsString();
                        // The reply is parsed into a map whose `HttpUtils.STATUS` value selects
                        // one of three branches, each toasting the server's `HttpUtils.MSG`.
                        HashMap<String, Object> forReturn = JsonUtil.parseJsonFinal(jsonStr);
                        if (Tools.formatString(forReturn.get(HttpUtils.STATUS)).equals(
                                HttpUtils.SUCCEED)) {
                            T.showToast(mContext,
                                    Tools.formatString(forReturn.get(HttpUtils.MSG)));
                            // On success the form fields and chosen-time label are emptied before
                            // the non-cancelable confirmation dialog appears.
                            et_username.setText("");
                            et_phone.setText("");
                            tv_cbTime.setText("");
                            PhoneDialog();
                        } else if (Tools.formatString(forReturn.get(HttpUtils.STATUS)).equals(
                                HttpUtils.REPEAT)) {
                            T.showToast(mContext,
                                    Tools.formatString(forReturn.get(HttpUtils.MSG)));
                            // A `HttpUtils.REPEAT` status leads to `LogOut`, which ends the
                            // session rather than retrying the booking.
                            LogOut();
                        } else {
                            T.showToast(mContext,
                                    Tools.formatString(forReturn.get(HttpUtils.MSG)));
                        }
                    }

                    @Override
                    public void onGetDataFailed(ResponseEntity status) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        T.showToast(mContext, "网络错误");
                    }
                });
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Request authentication pairs the seconds timestamp with an MD5 of that timestamp joined
        // to `HttpUtils.KEY`, plus the stored session id and uid. `LinkedHashMap` keeps the
        // parameters in insertion order.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        params.put("uid", sp.getString("uid", ""));
        params.put("eid", eid);
        params.put("name", name);
        // The "date time" string built by the slot tap is turned into a number before sending.
        params.put("ytime", Tools.getStringTimeToLong(ytime) + "");
        params.put("phone", phone);
        controller.getData("http://203.0.113.10/ApiV1/AddExpert", params);
    }

    /**
     * Renders `list` as slot cells and records the user's pick into `tm` and `tv_cbTime`.
     */
    private class MyGridViewAdapter extends BaseAdapter {
        private CustomDialog dialog;

        public MyGridViewAdapter(CustomDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself instead of the slot map; `getView` reads `list`
            // directly.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            Holder holder;
            // Recycled cells reuse the `Holder` stored in their tag, so `findViewById` runs only
            // when a cell is first inflated.
            if (arg1 == null) {
                holder = new Holder();
                arg1 = LayoutInflater.from(mContext).inflate(R.layout.cb_item, null);
                holder.cb_name = (TextView) arg1.findViewById(R.id.cb_name);
                holder.ll_bg = (LinearLayout) arg1.findViewById(R.id.ll_bg);
                arg1.setTag(holder);
            } else {
                holder = (Holder) arg1.getTag();
            }
            final HashMap<String, Object> map = list.get(arg0);
            // The flag is captured at bind time, so `notifyDataSetChanged` must run after `list`
            // changes for the click behaviour to follow.
            final boolean isChecked = Tools.formatBoolean(map.get("isChecked"));
            if (!isChecked) {
                // Grey marks an unselectable slot and white a selectable one, matching the
                // "isChecked" convention set by `initCbTime`.
                holder.cb_name.setBackgroundColor(Color.parseColor("#e6e6e6"));
            } else {
                holder.cb_name.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            holder.cb_name.setText(Tools.formatString(map.get("time")));
            arg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Taps on greyed-out slots do nothing and leave the dialog open.
                    if (isChecked) {
                        String time = Tools.formatString(map.get("time"));
                        java.util.Date curDate = new Date(System.currentTimeMillis());
                        // When no other day was picked, `ytime` is empty and today's date from
                        // `formatter` is used, giving e.g. today's date followed by " 9:30".
                        if (!Tools.isNull(ytime)) {
                            tm = ytime + " " + time;
                        } else {
                            tm = formatter.format(curDate) + " " + time;
                        }
                        // The label joins the picker header, meaning the month, day and weekday,
                        // with the slot label.
                        tv_cbTime.setText(tv_time.getText().toString() + " " + time);
                        dialog.dismiss();
                    }
                }
            });
            return arg1;
        }

        class Holder {
            TextView cb_name;
            LinearLayout ll_bg;
        }
    }

    /**
     * 强制退出登录
     */
    private void LogOut() {
        // Called after the server returns `HttpUtils.REPEAT`; it sends the same timestamp, token
        // and session id parameters to the logout endpoint.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {

                    @Override
                    public void onGetDataSucceed(ResponseEntity status) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        String jsonStr = status.getContentAsString();
                        HashMap<String, Object> forReturn = JsonUtil.parseJsonFinal(jsonStr);
                        if (Tools.formatString(forReturn.get(HttpUtils.STATUS)).equals(
                                HttpUtils.SUCCEED)) {
                            // Clearing the editor removes every stored preference, including the
                            // session id and uid that requests read, before the login screen is
                            // started.
                            SharedPreferences.Editor edit = sp.edit();
                            edit.clear();
                            edit.commit();
                            startAct(LoginActivity.class);
                            // `ApplicationManager.AppExit` runs after `LoginActivity` is started,
                            // and `finish` then closes this screen.
                            ApplicationManager.AppExit();
                            finish();
                        } else {
                            T.showToast(mContext,
                                    Tools.formatString(forReturn.get(HttpUtils.MSG)));
                        }
                    }

                    @Override
                    public void onGetDataFailed(ResponseEntity status) {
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
}
