/*
 * Builds the personal-center screen: it shows the signed-in user's masked phone number, nickname
 * and avatar from the userInfo preferences, and routes taps on each row to its activity. Profile
 * fields are filled in initViews and again in onResume, and only when a uid is stored. The logout
 * button opens a confirm dialog whose confirm button calls LogOut, which posts the signed request.
 * On a success status LogOut wipes the preferences and reports through MainActivity's logout
 * callback. onRefreshDot lets a caller switch the message icon between its plain and dotted image.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.MainActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;
import com.elvatix.luck.huiyuanhealthy.ui.ui.dialog.CustomDialog;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MessageActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MyExpertActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MyTingJianActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.OrderFragmentActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.PersonActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.RechargeActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.ShareActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.SystemSettingActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 我的
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private Button btn_logut;
    private RelativeLayout rl_my_money, rl_my_order, rl_my_tijian, rl_my_zj, rl_setting,rl_share;
    private TextView tv_update;
    private TextView tv_phone;
    private ImageView icon;
    public ImageButton left_back;
    /**
     * Hides BaseFragment.rootView; findViews reads from this one, so onCreateView must assign it
     * first.
     */
    private View rootView;
    private TextView tv_username;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_personal_center,
                container, false);
        findViews();
        initViews();
        return rootView;
    }

    @Override
    public void initViews() {

        // Profile fields are filled only when Tools.isNull rejects the stored uid, which defaults
        // to an empty string; otherwise the layout's own texts and image stay.
        if(!Tools.isNull(sp.getString("uid", ""))){

            String avatar = sp.getString("avatar", "");
            String mobile = sp.getString("mobile", "");
            String nickname = sp.getString("nickname", "");
            // Masks the middle of the phone number by keeping characters 0-2 and 7-10, so
            // 12345678901 shows as 123****8901. The stored mobile is expected to have at least 11
            // characters.
            String start = mobile.substring(0, 3);
            String end = mobile.substring(7, 11);
            tv_phone.setText(start + "****"
                    + end);
            if (!Tools.isNull(nickname)) {
                tv_username.setText(nickname);
            }
            if (!Tools.isNull(avatar)) {
                // The stored avatar is a path appended to the server address; R.mipmap.quna1a is
                // passed to MyApplication.getOptions for the loader's display options.
                ImageLoader.getInstance().displayImage("http://203.0.113.1/" + avatar,
                        icon, MyApplication.getInstance()
                                .getOptions(R.mipmap.quna1a));


            }
        }
    }

    /**
     * 刷新消息图标
     * @param count
     */
    public void onRefreshDot(int count) {
       // sp is only set in BaseFragment.onCreate, so the null check lets this be called before
       // then. left_back is only found in onCreateView, so the view must exist once sp does.
       // Example: count 3 with a stored uid shows the dotted icon, count 0 the plain one, and with
       // no uid the icon is left alone.
       if(sp!=null){
           String uid = sp.getString("uid", "");
           if(!Tools.isNull(uid)){
               if(count>0){
                   left_back.setImageResource(R.mipmap.xiaoxi_dian_1x);
               }else{
                   left_back.setImageResource(R.mipmap.xiaoxi_1x);
               }
           }
       }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the initViews fill so profile changes saved to the prefs while another screen
        // was open show up when this one returns.
        if (!Tools.isNull(sp.getString("uid", ""))) {
            String avatar = sp.getString("avatar", "");
            String mobile = sp.getString("mobile", "");
            String nickname = sp.getString("nickname", "");
            String start = mobile.substring(0, 3);
            String end = mobile.substring(7, 11);
            tv_phone.setText(start + "****"
                    + end);
            if (!Tools.isNull(nickname)) {
                tv_username.setText(nickname);
            }
            if (!Tools.isNull(avatar)) {
                ImageLoader.getInstance().displayImage("http://203.0.113.1/" + avatar, icon, MyApplication.getInstance().getOptions(R.mipmap.quna1a));

            }
        }
    }

    @Override
    public void findViews() {
        btn_logut = (Button) rootView.findViewById(R.id.btn_logut);
        rl_my_money = (RelativeLayout) rootView.findViewById(R.id.rl_my_money);
        rl_my_order = (RelativeLayout) rootView.findViewById(R.id.rl_my_order);
        rl_my_tijian = (RelativeLayout) rootView.findViewById(R.id.rl_my_tijian);
        rl_my_zj = (RelativeLayout) rootView.findViewById(R.id.rl_my_zj);
        rl_setting = (RelativeLayout) rootView.findViewById(R.id.rl_setting);
        tv_update = (TextView) rootView.findViewById(R.id.tv_update);
        tv_phone = (TextView) rootView.findViewById(R.id.tv_phone);
        tv_username = (TextView) rootView.findViewById(R.id.tv_username);
        left_back = (ImageButton) rootView.findViewById(R.id.left_back);
        icon = (ImageView) rootView.findViewById(R.id.icon);
        rl_share= (RelativeLayout) rootView.findViewById(R.id.rl_share);

        // Every clickable row shares this fragment as its listener; onClick tells them apart by
        // view id.
        rl_my_money.setOnClickListener(this);
        rl_my_order.setOnClickListener(this);
        rl_my_tijian.setOnClickListener(this);
        rl_my_zj.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        btn_logut.setOnClickListener(this);
        tv_update.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        left_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                startAct(MessageActivity.class);
                break;
            case R.id.tv_update:
                startAct(PersonActivity.class);
                break;
            case R.id.rl_my_money://我的经费
                startAct(RechargeActivity.class);
                break;
            case R.id.rl_my_order://我的订单
                startAct(OrderFragmentActivity.class);
                break;
            case R.id.rl_my_tijian:// 我的体检
                startAct(MyTingJianActivity.class);
                break;
            case R.id.rl_my_zj://我的专家
                startAct(MyExpertActivity.class);
                break;
            case R.id.rl_share:
                startAct(ShareActivity.class);
                break;
            case R.id.rl_setting:
                startAct(SystemSettingActivity.class);
                break;
            // Logout only asks for confirmation here; the request is sent from the dialog's
            // confirm button.
            case R.id.btn_logut:
                logoutDialog();

                break;
        }
    }

    private void logoutDialog() {

        // The dialog is sized from MyApplication's screen size: on a 1080 by 1920 screen it is 810
        // wide and 480 high.
        final CustomDialog dialog=new CustomDialog(mContext, MyApplication.screenWidth*3/4,
                MyApplication.screenHeight/4, R.layout.wind_del_dialog_xml,
                R.style.Theme_dialog);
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
                // LogOut only starts the request, so this dialog closes while the progress dialog
                // covers the wait; the outcome is reported by LogOut's callbacks.
                LogOut();
                dialog.dismiss();


            }
        });
        dialog.show();

    }

    /**
     * 退出登录
     */
    private void LogOut() {
        fc_Handler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller=new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    // A fresh editor clears every key in userInfo, including uid, the session id
                    // and the profile fields. commit writes the change before the logout callback
                    // runs, so anything reading the prefs afterwards sees a signed-out user.
                    SharedPreferences.Editor edit = sp.edit();
                    edit.clear();
                    edit.commit();
                    T.showTips(R.mipmap.tips_success, "注销成功！", mContext);
                    // Code 0 is what this success path reports; MainActivity.getOnLogout must
                    // return a non-null listener by this point.
                    MainActivity.getOnLogout().onLogoutFinish(0);
                } else {
                    // On an error status the preferences are untouched and the user stays signed
                    // in; only the server's message is shown.
                    T.showToast(mContext, Tools.formatString(data.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
                T.showToast(mContext,"网络错误");
            }
        });

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // Same signing as the other requests: ten-digit seconds from the clock, a token that is
        // the MD5 of time plus HttpUtils.KEY, and the stored session id.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);

        params.put("time", time);

        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));

        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));

        controller.getData("http://203.0.113.1/ApiV1/Logout", params);


    }

    public onLogout onLogout;

    /**
     * Callback for the end of a logout, carrying a result code.
     */
    public interface onLogout {
        public void onLogoutFinish(int code);
    }

}
