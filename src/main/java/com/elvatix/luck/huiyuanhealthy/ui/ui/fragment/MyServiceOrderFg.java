/*
 * Loads and shows the signed-in user's service order list each time the fragment resumes. The
 * request carries a seconds timestamp, a token hashed from that timestamp, and the session id and
 * uid read from sp. A successful reply replaces the adapter's rows. A reply whose status equals
 * HttpUtils.REPEAT shows its message and then sends a logout request, which on success wipes the
 * stored preferences, opens LoginActivity and calls ApplicationManager.AppExit. Both requests send
 * SHOW_DIALOG before going out and CLOSE_DIALOG in every callback.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.pc.ioc.internet.ResponseEntity;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.MyServiceOrderAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.LoginActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的服务子订单： 频道：我的
 */
public class MyServiceOrderFg extends BaseFragment {
    private View rootView;
    private ListView lv;
    /**
     * Starts empty so the adapter has rows to draw before any reply; it is later replaced by the
     * list taken from the reply rather than filled in place.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private MyServiceOrderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ac_service_fragment, null, false);
        // findViews must run before initViews, because initViews hands lv the adapter and lv is
        // null until it has been looked up in rootView.
        findViews();
        initViews();
        return rootView;
    }

    @Override
    public void initViews() {
        ApplicationManager.addActivity(getActivity());
        adapter = new MyServiceOrderAdapter(mContext, list);
        lv.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only on first creation, so coming back from another screen
        // refetches the orders; rows are replaced rather than appended, so repeated loads never
        // duplicate them.
        OrderListByCards();
    }

    @Override
    public void findViews() {
        lv = (ListView) rootView.findViewById(R.id.lv);
    }

    /*******************************************************
     * ---------------------------------Http---------------------------------
     **********************************************************/

    /**
     * 我的服务订单列表
     */
    private void OrderListByCards() {
        fc_Handler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController getData = new BaseGetDataController(mContext, new OnDataGetListener() {

            @Override
            public void onGetDataSucceed(ResponseEntity arg0) {
                fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = arg0.getContentAsString();
                HashMap<String, Object> mapStatus = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(mapStatus.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    // The field now points at the reply's own list, so the adapter still holds the
                    // old one until setList hands it the new reference; notifying without setList
                    // would redraw stale rows.
                    list = (List<Map<String, Object>>) mapStatus.get(HttpUtils.DATA);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();

                } else if (Tools.formatString(mapStatus.get(HttpUtils.STATUS)).equals(HttpUtils.REPEAT)) {
                    // A REPEAT status is the only reply that leads on to LogOut; any other
                    // non-success status just shows the server message.
                    T.showToast(mContext, Tools.formatString(mapStatus.get(HttpUtils.MSG)));
                    LogOut();
                } else {
                    T.showToast(mContext, Tools.formatString(mapStatus.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity arg0) {
                fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
                T.showToast(mContext, "网络错误");
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String time = String.valueOf(System.currentTimeMillis());
        // currentTimeMillis has 13 digits for current times, so keeping the first 10 gives whole
        // seconds, e.g. 1234567890123 becomes 1234567890.
        time = time.substring(0, 10);
        params.put("time", time);
        // The server can recompute this token from the time value sent beside it, so time and
        // token must come from the same string.
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        // With no stored session id or uid, an empty string is sent instead of null.
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        params.put("uid", sp.getString("uid", ""));
        getData.getData("http://203.0.113.10/ApiV1/OrderListByCards", params);
    }

    /**
     * 登出
     */
    private void LogOut() {
        fc_Handler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController getData = new BaseGetDataController(mContext, new OnDataGetListener() {

            @Override
            public void onGetDataSucceed(ResponseEntity arg0) {
                fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = arg0.getContentAsString();
                HashMap<String, Object> mapStatus = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(mapStatus.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    // 清除登录数据
                    SharedPreferences.Editor editor = sp.edit();
                    // clear removes every key in sp, not only the session; commit writes
                    // synchronously, so the values are gone before LoginActivity starts.
                    editor.clear();
                    editor.commit();
                    // Login is started before AppExit so the app is not left with nothing on
                    // screen.
                    startAct(LoginActivity.class);
                    ApplicationManager.AppExit();
                } else {
                    T.showToast(mContext, Tools.formatString(mapStatus.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity arg0) {
                fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
                T.showToast(mContext, "网络错误");
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String time = String.valueOf(System.currentTimeMillis());
        time = time.substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        getData.getData("http://203.0.113.10/ApiV1/Logout", params);
    }

}
