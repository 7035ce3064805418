/*
 * Lists the user's health-check packages in a grid and opens one report on tap. Every onResume
 * calls UserCombo, which posts a signed request; on success it hands the returned list to the
 * adapter, and on a REPEAT status it calls LogOut, which clears the stored preferences and moves
 * to LoginActivity. Tapping an item passes its tid, pdf and hospital values as extras to
 * MyTiJianDetailsActivity. Both requests share one signing scheme: a seconds timestamp, plus an
 * MD5 of that timestamp joined with HttpUtils.KEY.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.MyTiJianAdapter;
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
 * 我的体检
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_my_ting_jian)
public class MyTingJianActivity extends BaseActivity {

    @InjectView
    GridView mGridView;
    @InjectView
    ImageView iv_nodata;
    private MyTiJianAdapter adapter;
    /**
     * Given to the adapter at construction; UserCombo later replaces this field and also calls
     * adapter.setList with the new list, so clicks index the same list the grid shows.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    @Override
    public void initView() {
        setTitle("我的体检");
        ApplicationManager.addActivity(this);
        adapter = new MyTiJianAdapter(mContext, list);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // These extra keys must match the getStringExtra calls in MyTiJianDetailsActivity;
                // note that the item key "pdf" is sent as "pdf_path".
                bundle.putString("tid", Tools.formatString(list.get(position).get("tid")));
                bundle.putString("pdf_path", Tools.formatString(list.get(position).get("pdf")));
                bundle.putString("hospital", Tools.formatString(list.get(position).get("hospital")));
                startAct(MyTiJianDetailsActivity.class, bundle);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserCombo();
    }


    private void UserCombo() {
        // The loading dialog opens before the request, and every callback closes it before
        // anything else.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);

        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    // An empty list shows the no-data image; any other result, including null,
                    // goes to the adapter and hides the image.
                    list = (List<Map<String, Object>>) data.get(HttpUtils.DATA);
                    if (list != null && list.size() == 0) {
                        iv_nodata.setVisibility(View.VISIBLE);
                    } else {
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                        iv_nodata.setVisibility(View.INVISIBLE);
                    }
                } else if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.REPEAT)) {
                    T.showToast(mContext, Tools.formatString(data.get(HttpUtils.MSG)));
                    LogOut();
                } else {
                    T.showToast(mContext, Tools.formatString(data.get(HttpUtils.MSG)));
                    iv_nodata.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                T.showToast(mContext, "网络错误");
            }
        });

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The first 10 digits of the millisecond clock are whole seconds while it has 13 digits,
        // e.g. 1234567890123 becomes "1234567890".
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        // The token is the MD5 of the same time string joined with HttpUtils.KEY, so time and
        // token must come from one value.
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        // A session id or uid missing from preferences is sent as an empty string.
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        params.put("uid", sp.getString("uid", ""));
        controller.getData("http://203.0.113.10/ApiV1/UserCombo", params);
    }

    /**
     * 退出登录
     */
    private void LogOut() {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);

        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    // Clearing removes every stored preference, including the session id and uid
                    // that later requests read; commit writes synchronously before the next screen
                    // starts.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.commit();
                    // LoginActivity is started before ApplicationManager.AppExit and finish run.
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

        // The logout request carries time, token and session id, but no uid.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        controller.getData("http://203.0.113.10/ApiV1/Logout", params);
    }
}
