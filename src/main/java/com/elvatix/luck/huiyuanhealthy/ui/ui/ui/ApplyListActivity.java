/*
 * Shows the user's recharge records in a list. initView starts the ChgLog request and sets an
 * adapter on an empty list; a successful response replaces the adapter's list and toggles the
 * no-data image. ChgLog and LogOut sign their requests the same way and use ac_mHandler to show
 * and close a loading dialog. A REPEAT status in the record response shows the server message and
 * runs LogOut. A successful logout clears the saved preferences, opens LoginActivity and calls
 * ApplicationManager.AppExit.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.ApplyListAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值记录
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_apply_list)
public class ApplyListActivity extends BaseActivity {

    @InjectView
    ListView lv;
    @InjectView()
    ImageView iv_nodata;
    private ApplyListAdapter adapter;
    /**
     * Starts empty so the adapter can be built before any response arrives; onGetDataSucceed swaps
     * in the list taken from the response.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    @Override
    public void initView() {
        //设置标题
        setTitle("充值记录");
        // Registered with ApplicationManager, whose AppExit is called after a successful logout.
        ApplicationManager.addActivity(this);
        ChgLog();
        adapter = new ApplyListAdapter(mContext, list);
        lv.setAdapter(adapter);
    }

    /**
     * 获取充值记录
     */
    private void ChgLog() {
        // SHOW_DIALOG here is matched by CLOSE_DIALOG in both callbacks, so the dialog closes on
        // success and on failure alike.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController gd = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity resEntity) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                final String jsonStr = resEntity.getContentAsString();
                HashMap<String, Object> json = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(json.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    // The cast expects DATA to hold a list of maps. An empty list shows the
                    // no-data image; otherwise the image is hidden but keeps its space
                    // (INVISIBLE).
                    list = (List<Map<String, Object>>) json.get(HttpUtils.DATA);
                    if (list.size() == 0) {
                        iv_nodata.setVisibility(View.VISIBLE);
                    } else {
                        iv_nodata.setVisibility(View.INVISIBLE);
                    }
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                } else if (Tools.formatString(json.get(HttpUtils.STATUS)).equals(HttpUtils.REPEAT)) {
                    // REPEAT status: the server message is shown, then the session is ended
                    // through LogOut.
                    T.showToast(mContext,
                            Tools.formatString(json.get(HttpUtils.MSG)));
                    LogOut();
                } else {
                    // Any other status shows the no-data image and the server message.
                    iv_nodata.setVisibility(View.VISIBLE);
                    T.showToast(mContext,
                            Tools.formatString(json.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity resEntity) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                T.showToast(mContext,
                        "网络错误");
            }
        });
        String Url = "http://203.0.113.10/ApiV1/ChgLog";
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // The first ten digits of the millisecond clock give whole seconds, so 1234567890123
        // becomes "1234567890"; this holds while the count has 13 digits.
        String timestamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        map.put("time", timestamp);
        // The token is the MD5 of this same timestamp followed by HttpUtils.KEY, so both values
        // must come from one timestamp.
        String md5 = MD5Util.MD5(timestamp + HttpUtils.KEY);
        map.put("token", md5);
        // The session id and uid come from sp; a missing value is sent as an empty string.
        map.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        map.put("uid", sp.getString("uid", ""));
        gd.getDatas(Url, map);
    }

    /**
     * 注销
     */
    private void LogOut() {
        // Sends the logout request, which unlike ChgLog carries no uid.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController gd = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity resEntity) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                final String jsonStr = resEntity.getContentAsString();
                HashMap<String, Object> json = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(json.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    // Clearing every preference removes the session id and uid, so later requests
                    // send empty values until the next login.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.commit();
                    startAct(LoginActivity.class);
                    ApplicationManager.AppExit();
                    finish();
                } else if (Tools.formatString(json.get(HttpUtils.STATUS)).equals(HttpUtils.REPEAT)) {
                    T.showToast(mContext,
                            Tools.formatString(json.get(HttpUtils.MSG)));
                    // A REPEAT status repeats the logout request after showing the message.
                    LogOut();
                } else {
                    T.showToast(mContext,
                            Tools.formatString(json.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity resEntity) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                T.showToast(mContext,
                        "网络错误");
            }
        });
        String Url = "http://203.0.113.10/ApiV1/Logout";
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        String timestamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        map.put("time", timestamp);
        String md5 = MD5Util.MD5(timestamp + HttpUtils.KEY);
        map.put("token", md5);
        map.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        gd.getDatas(Url, map);
    }

}
