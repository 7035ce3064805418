/*
 * The personal-center home screen. Each time it resumes, it fills in the masked phone number,
 * nickname and avatar from `sp`. Taps on its rows open the profile, balance, orders, check-up,
 * expert and settings screens. The logout button asks for confirmation in a dialog, then posts to
 * the Logout endpoint. On success it clears every stored preference and closes this screen.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 个人中心主页
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_personal_center)
public class PersonalCenterActivity extends BaseActivity {
    /**
     * Every field with an OnClick binder sends its clicks to onClick(View). icon is display-only.
     */
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    TextView tv_update;
    @InjectView
    ImageView icon;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    TextView tv_username;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    RelativeLayout rl_my_money;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    RelativeLayout rl_my_order;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    RelativeLayout rl_my_tijian;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    RelativeLayout rl_my_zj;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    RelativeLayout rl_setting;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_logut;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    TextView tv_phone;

    /**
     * Only the title and activity registration happen here. The user data is loaded in onResume so
     * that it stays current.
     */
    @Override
    public void initView() {
        setTitle("个人中心");
        ApplicationManager.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Values are read again on every resume. Anything PersonActivity committed under these
        // keys is shown on return.
        String avatar = sp.getString("avatar", "");
        String mobile = sp.getString("mobile", "");
        String nickname = sp.getString("nickname", "");

        // The mobile number must be at least 11 characters long. Characters 0 to 2 and 7 to 10
        // stay, and the middle four become ****.
        String phoneStart = mobile.substring(0, 3);
        String phoneEnd = mobile.substring(7, 11);
        tv_phone.setText(phoneStart + "****" + phoneEnd);

        if (!Tools.isNull(nickname))
            tv_username.setText(nickname);
        if (!Tools.isNull(avatar)) {
            ImageLoader.getInstance().displayImage("http://203.0.113.10/" + avatar, icon, MyApplication.getInstance().getOptions(R.mipmap.quna1a));
        }
    }

    /**
     * tv_username and tv_phone are bound but have no case, so their clicks reach the default
     * branch and do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_update://个人信息
                startAct(PersonActivity.class);
                break;
            case R.id.rl_my_money://我的余额
                startAct(RechargeActivity.class);
                break;
            case R.id.rl_my_order://我的预约订单
                startAct(OrderFragmentActivity.class);
                break;
            case R.id.rl_my_tijian://我的体检订单
                startAct(MyTingJianActivity.class);
                break;
            case R.id.rl_my_zj://我的专家
                startAct(MyExpertActivity.class);
                break;
            case R.id.rl_setting://系统设置
                startAct(SystemSettingActivity.class);
                break;
            case R.id.btn_logut://注销登录
                logoutDialog();
                break;
            default:
                break;
        }
    }

    //退出应用
    private void logoutDialog() {
        // A confirmation dialog sized to three quarters of the screen width and a quarter of its
        // height. Only the commit button starts the logout.
        final CustomDialog dialog = new CustomDialog(mContext, MyApplication.screenWidth * 3 / 4, MyApplication.screenHeight / 4, R.layout.wind_del_dialog_xml, R.style.Theme_dialog);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_commit = (Button) dialog.findViewById(R.id.btn_commit);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);

        tv_content.setText("确定退出应用吗？");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed right after LogOut is called. The result is reported by
                // LogOut's own callbacks.
                LogOut();//登出
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //注销登录
    private void LogOut() {
        // The request carries only the seconds timestamp, its MD5 token with HttpUtils.KEY, and
        // the stored session id.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);

        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    SharedPreferences.Editor edit = sp.edit();
                    // clear removes every stored key, including the avatar, mobile and nickname
                    // values that onResume reads.
                    edit.clear();
                    edit.commit();
                    T.showTips(R.mipmap.tips_success, "注销成功！", mContext);
                    // Unlike the logout in PersonActivity, this path only finishes this screen. It
                    // opens no login screen and calls no app-wide exit.
                    finish();
                } else {
                    T.showToast(mContext, Tools.formatString(data.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                T.showToast(mContext, "网络错误");
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Keeping the first 10 digits of a 13-digit millisecond timestamp gives seconds. The token
        // below is built from the same string.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        controller.getData("http://203.0.113.10/ApiV1/Logout", params);
    }
}
