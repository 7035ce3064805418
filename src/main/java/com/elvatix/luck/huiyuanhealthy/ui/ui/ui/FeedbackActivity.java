/*
 * Collects free-text feedback and posts it to the Advice endpoint along with a time-based token
 * and the session id and uid read from the shared preferences. onClick checks that the field is
 * not empty before Advice runs. An Advice response with the REPEAT status chains straight into
 * LogOut, which wipes the stored preferences and opens the login screen. Every request first shows
 * the shared progress dialog through ac_mHandler and closes it in both callbacks.
 * dispatchTouchEvent hides the soft keyboard when a touch lands outside the focused EditText.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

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
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(value = R.layout.activity_feedback, parent = R.id.rl_body_main)
public class FeedbackActivity extends BaseActivity {
    @InjectView()
    EditText et_content;

    /**
     * The click binder names onClick by string, so that method must keep its name and its single
     * View parameter, or taps on this button go nowhere.
     */
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_submit;

    @Override
    public void initView() {
        setTitle("意见反馈");
        //添加Activity方便管理
        ApplicationManager.addActivity(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:// 提交
                // When Tools.isNull reports the field empty, only a hint is shown and the case
                // breaks out, so no request is sent.
                if (Tools.isNull(et_content)) {
                    T.showToast(mContext, "请留下您的宝贵意见吧~");
                    break;
                }
                Advice();
                break;
            default:
                break;
        }
    }


    private void Advice() {
        // The dialog is shown before the request is built, so each callback below must send
        // CLOSE_DIALOG or the dialog stays up.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {
                    @Override
                    public void onGetDataSucceed(ResponseEntity r) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        String json = r.getContentAsString();
                        HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(json);
                        // STATUS goes through Tools.formatString before the comparison, and all
                        // three branches show the server's MSG text; they differ only in what
                        // happens after the toast.
                        if (Tools.formatString(hashMap.get(HttpUtils.STATUS)).equals(
                                HttpUtils.SUCCEED)) {
                            T.showToast(
                                    mContext,
                                    Tools.formatString(hashMap
                                            .get(HttpUtils.MSG)));
                            // The field is cleared only on success, so after any other status the
                            // text is kept for another try.
                            et_content.setText("");
                        } else if (Tools.formatString(hashMap.get(HttpUtils.STATUS)).equals(
                                HttpUtils.REPEAT)) {
                            T.showToast(
                                    mContext,
                                    Tools.formatString(hashMap
                                            .get(HttpUtils.MSG)));
                            // On REPEAT the logout request starts right away and shows a second
                            // dialog just after this one was closed.
                            LogOut();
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

        // The LinkedHashMap keeps the parameters in the order they are put, which is the order
        // getData receives them.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Keeps the first ten digits of the millisecond clock, so a thirteen-digit value such as
        // 1234567890123 becomes 1234567890, the whole-second count. The token hashes this same
        // string plus HttpUtils.KEY, so both parameters must come from one time value.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        // Missing preference entries fall back to empty strings, so the request is still sent when
        // nothing is stored.
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        params.put("uid", sp.getString("uid", ""));
        // The text is sent exactly as typed, without trimming.
        params.put("content", et_content.getText().toString());
        controller.getData("http://203.0.113.10/ApiV1/Advice", params);
    }


    private void LogOut() {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {
                    @Override
                    public void onGetDataSucceed(ResponseEntity r) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        String json = r.getContentAsString();
                        HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(json);
                        // Only a SUCCEED status clears the session; any other status leaves the
                        // preferences untouched and just shows MSG.
                        if (Tools.formatString(hashMap.get(HttpUtils.STATUS)).equals(
                                HttpUtils.SUCCEED)) {
                            SharedPreferences.Editor editor = sp.edit();
                            // clear removes every stored preference, including the session id and
                            // uid, and commit writes synchronously before the login screen is
                            // started.
                            editor.clear();
                            editor.commit();
                            startAct(LoginActivity.class);
                            // AppExit runs after startAct, and finish also closes this screen.
                            ApplicationManager.AppExit();
                            finish();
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

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        controller.getData("http://203.0.113.10/ApiV1/Logout", params);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture, and the
        // event is still passed on so the tap reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // v may be null; isShouldHideInput then returns false, so v.getWindowToken is never
            // reached with null.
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
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * rectangle. Example: a field at window position (40,200) sized 300x80 spans x 40 to 340 and y
     * 200 to 280, so a touch at (100,300) lies below it and returns true.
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
            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
