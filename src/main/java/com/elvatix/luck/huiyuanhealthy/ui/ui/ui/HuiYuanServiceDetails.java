/*
 * Shows the entries of one service category. It reads "sid" and "title" from the intent, fetches
 * the entries with the "Cards" request, and shows the list found directly under data. Tapping an
 * entry opens ServiceDetailsActivity with that entry's "mid". Failures show the server message or
 * a network-error toast and leave the list empty.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.HuiYuanDetailsAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 慧远服务的详情
 */
@InjectLayer(value = R.layout.activity_hui_yuan_service_details, parent = R.id.rl_body_main)
public class HuiYuanServiceDetails extends BaseActivity {
    @InjectView
    ListView lv;
    private HuiYuanDetailsAdapter adapter;
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Both are replaced in initView by the intent extras "sid" and "title" set by
     * HuiYuanServiceActivity.
     */
    private String sid = "";
    private String title = "";

    @Override
    public void initView() {
        ApplicationManager.addActivity(this);
        ApplicationManager.addYueActivity(this);
        // The sid must be read before Cards is called, because Cards sends it as a request
        // parameter.
        sid = getIntent().getStringExtra("sid");
        title = getIntent().getStringExtra("title");
        setTitle(title);
        // The request starts before the adapter exists; setList in the callback is what puts
        // results on screen.
        Cards();
        adapter = new HuiYuanDetailsAdapter(mContext, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Passes this entry's "mid" as a string; an entry without mid is still passed, as
                // whatever Tools.formatString returns for it.
                bundle.putString("mid", Tools.formatString(list.get(position).get("mid")));
                startAct(ServiceDetailsActivity.class, bundle);
            }
        });
    }

    /**
     * 慧远服务的详情
     */
    private void Cards() {
        // Shows the loading indicator, which both callbacks close.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {
                    @Override
                    public void onGetDataSucceed(ResponseEntity status) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        String content = status.getContentAsString();
                        Map<String, Object> map = JsonUtil.parseJsonFinal(content);
                        if (Tools.formatString(map.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                            // Unlike the service list, data here is the list itself, not a map
                            // holding result.
                            list = (List<Map<String, Object>>) map.get(HttpUtils.DATA);
                            adapter.setList(list);
                            // The adapter is told to redraw because it was given a new list
                            // object.
                            adapter.notifyDataSetChanged();
                        } else {
                            T.showToast(mContext, Tools.formatString(map.get(HttpUtils.MSG)));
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
        // Sent along with the standard time, token and session parameters so the server returns
        // entries for this category only.
        params.put("sid", sid);
        controller.getData("http://203.0.113.10/ApiV1/Cards", params);
    }
}
