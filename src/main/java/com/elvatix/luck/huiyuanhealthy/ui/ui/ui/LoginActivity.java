/*
 * Handles phone-number and password sign-in, then stores the returned profile locally before
 * closing the screen. The click handler validates the two input fields and only then calls Login,
 * which signs the request with a seconds timestamp and an MD5 token and posts it with the push
 * client id. A successful response is written to the shared preferences field sp, registered with
 * the analytics SDK, and ends the activity, while any other response only shows a toast. Touch
 * dispatch is overridden so that tapping outside a focused input field hides the soft keyboard.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.igexin.sdk.PushManager;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:登录
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @InjectView
    EditText et_username;
    @InjectView
    EditText et_password;
    /**
     * btn_login, tv_reg and tv_changPassword are all bound by the injection framework to onClick,
     * which tells them apart by view id.
     */
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    Button btn_login;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    TextView tv_reg;

    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    TextView tv_changPassword;

    @Override
    public void initView() {
        setTitle("登录");
        // The push SDK is initialised when the view is built, so it is already set up before Login
        // reads its client id.
        PushManager.getInstance().initialize(mContext);

    }

    /**
     * Login checks run in a fixed order and stop at the first failure, so only one toast appears:
     * empty username, then a number that fails Tools.isMobileNO, then empty password, then a
     * password shorter than six characters.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (Tools.isNull(et_username)) {
                    T.showToast(mContext, "请输入用户名");
                } else if (!Tools.isMobileNO(et_username.getText().toString())) {
                    T.showToast(mContext, "手机号码格式错误");
                } else if (Tools.isNull(et_password)) {
                    T.showToast(mContext, "请输入密码");
                } else if (et_password.getText().toString().trim().length() < 6) {
                    T.showToast(mContext, "密码不能少于6位");
                } else {
                    Login();
                }
                break;
            case R.id.tv_reg:
                startAct(RegistereActivity.class);
                break;
            case R.id.tv_changPassword:
                startAct(ForgetPasswordActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 登录
     */
    private void Login() {
        // The progress dialog opened here is closed in both callbacks, so every response path must
        // keep sending CLOSE_DIALOG.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(
                mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                // The request counts as accepted only when the status field, formatted as a
                // string, equals HttpUtils.SUCCEED; the profile fields are then read from the
                // nested DATA map.
                if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(
                        HttpUtils.SUCCEED)) {
                    HashMap<String, Object> item = (HashMap<String, Object>) data.get(HttpUtils.DATA);
                    SharedPreferences.Editor edit=sp.edit();
                    // The session id comes from the top level of the response, not from the nested
                    // DATA map that holds the profile fields.
                    edit.putString(HttpUtils.SESSIONID,Tools.formatString(data.get(HttpUtils.SESSIONID)));
                    String userid=Tools.formatString(item.get("uid"));
                    String avatar=Tools.formatString(item.get("avatar"));
                    String mobile=Tools.formatString(item.get("mobile"));
                    String nickname=Tools.formatString(item.get("name"));

                    edit.putString("uid", userid);
                    edit.putString("avatar", avatar);
                    edit.putString("mobile", mobile);
                    edit.putString("nickname", nickname);
                    edit.putString("id_number", Tools.formatString(item.get("id_number")));
                    edit.putString("invite_code", Tools.formatString(item.get("invite_code")));
                    edit.putFloat("gold", Float.parseFloat(Tools.formatString(item.get("gold"))));

                    T.showTips(R.mipmap.tips_success, "登录成功", mContext);
                    // commit writes the values synchronously, so they are stored before finish
                    // hands control back to the previous screen.
                    edit.commit();
                    JSONObject personObject=new JSONObject();
                    // The analytics profile prefixes the avatar path with the server base only
                    // when a path was returned, and uses the mobile number as the name when the
                    // nickname is empty.
                    try {
                        if(!Tools.isNull(avatar)){
                            personObject.put("avatar", "http://203.0.113.1/"+avatar);
                        }else{
                            personObject.put("avatar", "");
                        }
                        if(!Tools.isNull(nickname)){
                            personObject.put("name", nickname);
                        }else{
                            personObject.put("name", mobile);
                        }
                        ZhugeSDK.getInstance().identify(getApplicationContext(),userid,personObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ZhugeSDK.getInstance().track(getApplicationContext(),"登录");
                    finish();
                } else {
                    // When the server refuses the login, its own MSG text is shown and the screen
                    // stays open.
                    T.showToast(mContext, Tools.formatString(data.get(HttpUtils.MSG)));

                }

            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                T.showToast(mContext, "网络错误");
            }
        });

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The millisecond clock has 13 digits, so keeping the first 10 gives whole seconds; for
        // example 1234567890123 becomes "1234567890".
        String time = String.valueOf(System.currentTimeMillis()).substring(0,
                10);
        params.put("time", time);
        // The token is the MD5 of that seconds string followed by HttpUtils.KEY, so time and token
        // must be built from the same value.
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        // No session exists yet at login, so an empty session id is sent.
        params.put(HttpUtils.SESSIONID, "");
        params.put("mobile", et_username.getText().toString());
        params.put("password", et_password.getText().toString());
        params.put("client_id",PushManager.getInstance().getClientid(mContext));
        controller.getData("http://203.0.113.1/ApiV1/Login", params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down event the keyboard is hidden when the focused view is an EditText and
        // the touch lands outside it, and the event is still passed on to the default handling.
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
        // Other actions go through the same steps as the default dispatch: the window's view tree
        // first, then onTouchEvent if nothing consumed the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch point lies strictly outside its window
     * bounds. For a field at left 40, top 200, 600 wide and 100 high, a touch at (300, 250)
     * returns false and one at (300, 350) returns true. A touch exactly on an edge counts as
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
        return false;
    }
}
