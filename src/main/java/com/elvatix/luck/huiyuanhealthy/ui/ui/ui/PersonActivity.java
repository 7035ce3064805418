/*
 * Shows the signed-in user's profile from the shared preferences `sp`: a masked phone number,
 * nickname, ID-card number and avatar. The user can edit the nickname or ID number in a dialog, or
 * replace the avatar by taking or picking a photo and cropping it. Each edit goes through
 * UpdateUser, which posts to the UpdateUser endpoint with a timestamp, a token and the session
 * fields. On success it writes the returned value back into `sp`. If the server answers with the
 * REPEAT status, UpdateUser calls LogOut, which clears `sp`, opens LoginActivity and calls
 * ApplicationManager.AppExit.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.FileUtils;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 个人信息
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_person)
public class PersonActivity extends BaseActivity {
    /**
     * The injector binds these fields to views with the same ids. Fields that carry an OnClick
     * binder send their clicks to onClick(View) below.
     */
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    LinearLayout ll_icon;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    RelativeLayout rl_info;
    @InjectView
    ImageView icon_head;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    RelativeLayout rl_nickname;
    @InjectView
    TextView tv_nickname;
    @InjectView
    TextView tv_phone;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    RelativeLayout rl_card;
    @InjectView
    TextView tv_card;

    /**
     * Holds the most recently cropped avatar after it is saved to storage. It is set in
     * onActivityResult and passed to UpdateUser for upload.
     */
    private File file;

    @Override
    public void initView() {
        setTitle("个人信息");
        ApplicationManager.addActivity(this);
        // Every key defaults to an empty string, so a missing entry gives "" rather than null to
        // the checks below.
        String phone = sp.getString("mobile", "");
        String nickname = sp.getString("nickname", "");
        String id_number = sp.getString("id_number", "");
        String avatar = sp.getString("avatar", "");

        // The phone number must be at least 11 characters long. The first three characters and
        // characters 7 to 10 are kept, and the middle four are shown as ****.
        String phoneStart = phone.substring(0, 3);
        String phoneEnd = phone.substring(7, 11);
        tv_phone.setText(phoneStart + "****" + phoneEnd);

        // A view is only overwritten when a non-empty value is stored, so the layout's default
        // text stays otherwise.
        if (!Tools.isNull(nickname))
            tv_nickname.setText(nickname);
        if (!Tools.isNull(id_number))
            tv_card.setText(id_number);
        if (!Tools.isNull(avatar)) {
            // The stored avatar is a server-relative path, so it is prefixed with the server root.
            // The options from MyApplication supply the quna1a mipmap as the image.
            ImageLoader.getInstance().displayImage("http://203.0.113.10/" + avatar, icon_head, MyApplication.getInstance().getOptions(R.mipmap.quna1a));
        }

    }

    public void onClick(View view) {
        switch (view.getId()) {
            // rl_info opens the photo picker popup anchored on rl_nickname. ll_icon has a binder
            // but no case here, so its clicks reach the default branch and do nothing.
            case R.id.rl_info://头像
                new PopupWindows(mContext, rl_nickname);
                break;
            case R.id.rl_nickname://昵称
                showNickName(2);
                break;
            case R.id.rl_card://身份证
                showNickName(3);
                break;
            default:
                break;
        }
    }

    //1.头像；2.昵称；3.身份证
    private void showNickName(final int flag) {
        // The dialog takes three quarters of the screen width and a quarter of the height. For
        // example, a 1080×1920 screen gives 810×480.
        final CustomDialog dialog = new CustomDialog(mContext, MyApplication.screenWidth * 3 / 4, MyApplication.screenHeight / 4, R.layout.wind_dialog_xml, R.style.Theme_dialog);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_commit = (Button) dialog.findViewById(R.id.btn_commit);
        final EditText et_name = (EditText) dialog.findViewById(R.id.et_name);

        // The flag only picks the title. The same et_name field collects both the nickname and the
        // ID number.
        switch (flag) {
            case 2://昵称
                tv_title.setText("昵称");
                break;
            case 3://身份证
                tv_title.setText("身份证");
                break;
        }

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (flag) {
                    case 2://昵称
                        // The label changes before the request is sent, so it shows the new text
                        // even if the request fails. Only UpdateUser's success path writes the
                        // value into `sp`.
                        tv_nickname.setText(et_name.getText().toString());
                        if (!Tools.isNull(tv_nickname))
                        UpdateUser(tv_nickname.getText().toString(),"",null,2);
                        break;
                    case 3://身份证
                        // On an invalid ID number the method returns before dismiss, so the dialog
                        // stays open for correction.
                        if (!Tools.personIdValidation(et_name.getText().toString().trim())) {
                            T.showToast(mContext, "身份证格式错误");
                            return;
                        }
                        tv_card.setText(et_name.getText().toString().trim());
                        if (!Tools.isNull(tv_card))
                        UpdateUser("",tv_card.getText().toString(),null,3);
                        break;
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker, camera and crop results are ignored, and nothing is
        // uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The camera result is not read from the intent. The URI already held in
            // mImageCaptureUri is cropped.
            case REQUEST_CAPTURE:// 拍照返回
                try {
                    cropImage(mImageCaptureUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_SELECT:// 从本地选择图片返回
                try {
                    // The gallery's URI replaces mImageCaptureUri so that cropImage works on the
                    // chosen picture.
                    mImageCaptureUri = data.getData();
                    cropImage(mImageCaptureUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_CROP:    //截取相片后显示并上传头像
                try {
                    // The crop result carries the bitmap in the "data" extra. It is shown at once,
                    // saved under a name built from the current milliseconds, and uploaded with
                    // flag 1.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap mLogPhoto = (Bitmap) extras.get("data");
                        icon_head.setImageBitmap(mLogPhoto);
                        String fileName = String.valueOf(System.currentTimeMillis());
                        file = FileUtils.saveBitmap(mLogPhoto, fileName);
                        UpdateUser("","",file,1);
                    }
                } catch (Exception e) {
                    // Exceptions are printed and swallowed, so a failed step leaves the screen
                    // unchanged and sends no upload.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Full-screen popup offering camera, gallery or cancel. It shows itself from the constructor,
     * so creating an instance is enough to display it.
     */
    public class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext, View parent) {
            super(mContext);
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);

            this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
            this.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
            // A background drawable together with outside-touchable lets a touch outside the
            // content dismiss the popup.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed right after the capture or pick is launched. The
                    // picture comes back through onActivityResult.
                    takePhoto();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPhoto();
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    //修改用户资料
    private void UpdateUser(String name, String id_number, File file, final int flag) {
        // The flag chooses between a multipart avatar upload (1) and a plain form post, and
        // decides which `sp` key a success updates: 1 avatar, 2 nickname, 3 id_number. A loading
        // dialog is shown first, and every callback path closes it.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);

        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                // Status and message are read through Tools.formatString and compared with the
                // HttpUtils constants, not taken as raw objects.
                if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    SharedPreferences.Editor edit = sp.edit();
                    HashMap<String, Object> item = (HashMap<String, Object>) data.get(HttpUtils.DATA);
                    switch (flag) {
                        case 1://头像
                            T.showTips(R.mipmap.tips_success, "头像上传成功！", mContext);
                            // A returned value is stored only when non-empty, so an empty field in
                            // the response keeps the old preference.
                            if (!Tools.isNull(Tools.formatString(item.get("avatar")))) {
                                edit.putString("avatar", Tools.formatString(item.get("avatar")));
                            }
                            break;
                        case 2://昵称
                            T.showTips(R.mipmap.tips_success, "昵称修改成功！", mContext);
                            if (!Tools.isNull(Tools.formatString(item.get("name")))) {
                                edit.putString("nickname", Tools.formatString(item.get("name")));
                            }
                            break;
                        case 3://身份证
                            T.showTips(R.mipmap.tips_success, "身份证号修改成功！", mContext);
                            if (!Tools.isNull(Tools.formatString(item.get("id_number")))) {
                                edit.putString("id_number", Tools.formatString(item.get("id_number")));
                            }
                            break;
                    }

                    // commit writes synchronously, so the new value is in `sp` before the next
                    // screen reads it in onResume.
                    edit.commit();
                } else if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.REPEAT)) {
                    T.showToast(mContext, Tools.formatString(data.get(HttpUtils.MSG)));
                    LogOut();//登出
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
        LinkedHashMap<String, File> fileParams = new LinkedHashMap<>();
        // Keeping the first 10 digits of a 13-digit millisecond value gives whole seconds since
        // the epoch.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        // The token is the MD5 of that seconds string joined with HttpUtils.KEY, so time and token
        // must be built from the same value.
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        params.put("uid", sp.getString("uid", ""));
        params.put("name", name);
        // Phone is always sent empty. Name and id_number carry whichever field is being changed.
        params.put("phone", "");
        params.put("id_number", id_number);
        // Only an avatar update attaches the file, under the "avatar" part. Other flags use the
        // overload without file parameters.
        if (flag == 1) {
            fileParams.put("avatar", file);
            controller.getData("http://203.0.113.10/ApiV1/UpdateUser", params,
                    fileParams);
        } else
            controller.getData("http://203.0.113.10/ApiV1/UpdateUser", params);
    }

    //注销登录
    private void LogOut() {
        // Sends the same time, token and session id trio as UpdateUser, without the uid.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);

        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    SharedPreferences.Editor edit = sp.edit();
                    // clear removes every key, including the session id and uid, before
                    // LoginActivity is started and the app-wide exit runs.
                    edit.clear();
                    edit.commit();
                    startAct(LoginActivity.class);
                    ApplicationManager.AppExit();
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
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        controller.getData("http://203.0.113.10/ApiV1/Logout", params);
    }

}
