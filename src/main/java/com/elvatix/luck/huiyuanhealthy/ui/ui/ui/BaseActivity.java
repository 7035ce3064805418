/*
 * Provides the shared base for the screens: after the injector inflates the common title-bar
 * layout and binds its views, init sets up the context, the "userInfo" preferences and a progress
 * dialog, then calls the subclass's initView. Subclasses show and hide that dialog by posting
 * SHOW_DIALOG and CLOSE_DIALOG to ac_mHandler around their requests, which go through
 * BaseGetDataController with a time, token and session id parameter set. Title-bar clicks reach
 * onclick, which hands them to overridable rightClick and backClick hooks. Other helpers start
 * screens, launch camera, gallery and crop intents, and log the user out.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.dialog.ShowProgressDialog;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectPLayer(R.layout.activity_base)
public abstract class BaseActivity extends Activity{
    @InjectView
    TextView tv_title;
    /**
     * Title-frame clicks are bound to onclick, but onclick has no case for fl_title, so they fall
     * to its default branch.
     */
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class,
            method = "onclick")})
    FrameLayout fl_title;
    @InjectView
    TextView tv_line;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class,
            method = "onclick")})
    FrameLayout fl_left;

    /**
     * Assigned in init, so it stays null until injection has run; getProDialog and every request
     * helper read it.
     */
    public Context mContext;
    /** The image capture uri. */
    protected Uri mImageCaptureUri;
    /**
     * Request codes that takePhoto, selectPhoto and cropImage pass to startActivityForResult, so a
     * result handler can tell the three replies apart.
     */
    protected static final int REQUEST_CAPTURE = 0;
    protected static final int REQUEST_SELECT = 1;
    protected static final int REQUEST_CROP = 3;
    /**
     * The "userInfo" preference file; its HttpUtils.SESSIONID entry doubles as the logged-in flag
     * and is sent with every request.
     */
    public SharedPreferences sp;
    public SharedPreferences.Editor edit;
    /**
     * Created in init; handleMessage dereferences it, so SHOW_DIALOG and CLOSE_DIALOG must only be
     * posted after init has run.
     */
    private ShowProgressDialog dialog;
    public static final int SHOW_DIALOG = 0;
    public static final int CLOSE_DIALOG = 1;
    public int page=1;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * network callbacks can post here and the dialog is shown or hidden on that thread.
     */
    public Handler ac_mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case SHOW_DIALOG:
                    // The isShowing checks make a second SHOW_DIALOG from an overlapping request,
                    // or a CLOSE_DIALOG with nothing shown, a no-op.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                case CLOSE_DIALOG:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    @InjectInit
    private void init() {
        // mContext must be set before getProDialog, which builds the dialog from it, and initView
        // runs last so subclasses find sp, edit and dialog ready.
        mContext=this;
        sp=getSharedPreferences("userInfo", MODE_PRIVATE);
        edit=sp.edit();
        dialog=getProDialog();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics SDK is initialised with the application context on every resume, not once
        // per activity.
        ZhugeSDK.getInstance().init(getApplicationContext());
    }

    private ShowProgressDialog getProDialog() {
        ShowProgressDialog dialog = new ShowProgressDialog(mContext,
                R.style.progress_dialog, getString(R.string.progress_msg));
        return dialog;
    }


    public abstract void initView();
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class,
            method = "onclick")})
    ImageButton left_back;


    /**
     * Dispatches by view id: fl_right goes to rightClick, and both fl_left and left_back go to
     * backClick; leftClick is not reached from here.
     */
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.fl_right:
                rightClick();
                break;
            case R.id.fl_left:
                backClick();
                break;
            case R.id.left_back:
                backClick();
                break;

            default:
                break;
        }

    }






    public void rightClick(){

    }
    public void leftClick(){

    }
    /**
     * By default back only finishes this screen; subclasses override it to intercept the title-bar
     * back button.
     */
    public void backClick(){
        finish();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the custom title TextView rather than the window title that
        // Activity.setTitle would change.
        tv_title.setText(title);
    }
    /**
     * Both startAct overloads apply the fade/hold transition; startFinishAct below skips it and
     * finishes this screen instead.
     */
    public void startAct(Class clz) {
        Intent intent=new Intent(mContext, clz);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }
    public void startAct(Class clz, Bundle bundle) {
        Intent intent=new Intent(this, clz);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }
    public void startFinishAct(Class clz, Bundle bundle) {
        Intent intent=new Intent(this, clz);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
    public void showToast(String msg){
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Take photo.
     */
    protected void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The millisecond timestamp gives each capture its own file on external storage, and the
        // URI is kept in the field so the result handler can find the image the camera wrote
        // through EXTRA_OUTPUT.
        mImageCaptureUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), "tmp_contact_"
                + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // no camera app available; ignored
        }
    }

    /**
     * Select photo.
     */
    protected void selectPhoto() {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery
                .setAction(Intent.ACTION_PICK);
        // The picked image comes back under REQUEST_SELECT and can then be passed to cropImage.
        startActivityForResult(intentFromGallery, REQUEST_SELECT);
    }
    protected void cropImage(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);// aspectX和aspectY是宽高的比例
        intent.putExtra("aspectY", 1);// 裁剪框的比例
        intent.putExtra("outputX", 200);// 裁剪后的宽高
        intent.putExtra("outputY", 200);
        // With return-data set, the cropped 200 by 200 image is requested in the result's extras
        // under REQUEST_CROP rather than written to a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 会话被顶替（REPEAT）后注销并回到登录
     */
    public void repeatLogOut() {
        // Shows the dialog, calls the logout endpoint, and on success wipes local state and
        // returns to the login screen; any failure only closes the dialog and shows a toast.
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
                    // clear removes every entry in "userInfo", not only the session id, so
                    // anything else stored there is lost too.
                    spe.clear();
                    spe.commit();
                    // The login screen is started before ApplicationManager.AppExit runs and this
                    // activity finishes.
                    startAct(LoginActivity.class);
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
        // The first ten digits of the millisecond clock are the epoch seconds, e.g. 1700000000123
        // becomes "1700000000".
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        // The token is the MD5 of that seconds string followed by HttpUtils.KEY, so time and token
        // must come from the same value.
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        // An empty string is sent when no session id is stored.
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        controller.getData("http://203.0.113.10/ApiV1/Logout", params);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through getResources.
     */
    public void setTitleBg(int colorId){
        fl_title.setBackgroundColor(getResources().getColor(colorId));
    }
    @Override
    public void setTitleColor(int colorId){
        tv_title.setTextColor(getResources().getColor(colorId));
    }
    public void setLineGONE(){
        tv_line.setVisibility(View.GONE);
    }
    public void setBackGONE(){
        fl_left.setVisibility(View.GONE);
    }




}
