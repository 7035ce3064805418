/*
 * Shows the departments in a grid and lets the user search experts by keyword. initView registers
 * the screen with ApplicationManager, starts the department request and binds an adapter to the
 * list field; when the reply arrives, that field is replaced and handed to the adapter. Tapping a
 * department opens ExpertListActivity with its mid and title, while a keyboard search sends the
 * keyword and, if results come back, opens ExpertListActivity with the whole result list and flag
 * 1. Both requests wrap the shared progress dialog with SHOW_DIALOG and CLOSE_DIALOG.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.ExpertAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@InjectLayer(value = R.layout.activity_expert, parent = R.id.rl_body_main)
public class ExpertActivity extends BaseActivity {
    @InjectView
    EditText input_search_query;
    @InjectView
    GridView mGridView;
    /**
     * Starts empty and is replaced wholesale by the department reply; the item click reads this
     * field, so positions line up with the grid only because the adapter is given the same list.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private ExpertAdapter adapter;

    @Override
    public void initView() {
        setTitle("科室");
        // Registered with ApplicationManager, whose AppExit is called during repeatLogOut.
        ApplicationManager.addActivity(this);
        // The request's success callback uses adapter, which is only assigned on the next line, so
        // this order depends on the reply arriving after initView has gone on.
        Department();
        adapter = new ExpertAdapter(mContext, list);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Values are read from the clicked department's map by the same position the grid
                // reports.
                String mid = Tools.formatString(list.get(position).get("mid"));
                String title = Tools.formatString(list.get(position).get("title"));
                bundle.putString("mid", mid);
                bundle.putString("title", title);
                startAct(ExpertListActivity.class, bundle);
            }
        });
        input_search_query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; it returns true even for empty input so the
                // action is consumed, and other actions return false for default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // The text is trimmed before the check, so input of only spaces reaches
                        // Tools.isNull as an empty string and gets the prompt toast instead of a
                        // request.
                        if (!Tools.isNull(input_search_query.getText().toString().trim())) {
                            SearchExpert(input_search_query.getText().toString().trim());
                            InputMethodManager imm = (InputMethodManager)
                                    input_search_query.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden using the token of whatever view currently
                            // has focus.
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        } else {
                            T.showToast(mContext, "请输入关键字~");
                        }
                        return true;

                    default:
                        return false;
                }
            }
        });
    }

    private void Department() {
        // Unlike the other requests, this one always sends an empty session id, so the list is
        // fetched without the user's session.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {
                    @Override
                    public void onGetDataSucceed(ResponseEntity status) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        String jsonStr = status.getContentAsString();
                        HashMap<String, Object> data = JsonUtil
                                .parseJsonFinal(jsonStr);
                        if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(
                                HttpUtils.SUCCEED)) {
                            // The field is replaced rather than refilled, and the adapter is
                            // pointed at the new list before notifyDataSetChanged so both see the
                            // same data.
                            list = (List<Map<String, Object>>) data.get(HttpUtils.DATA);
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            T.showToast(mContext,
                                    Tools.formatString(data.get(HttpUtils.MSG)));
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
        params.put(HttpUtils.SESSIONID, "");
        controller.getData("http://203.0.113.1/ApiV1/Department", params);
    }

    /**
     * Here DATA is a map whose RESULT entry holds the expert list; an empty list only shows a
     * toast, otherwise ExpertListActivity receives it with flag 1.
     */
    private void SearchExpert(String keywords) {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext
                , new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                String jsonStr = status.getContentAsString();
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                HashMap<String, Object> data = JsonUtil
                        .parseJsonFinal(jsonStr);
                if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(
                        HttpUtils.SUCCEED)) {
                    HashMap<String, Object> item = (HashMap<String, Object>) data.get(HttpUtils.DATA);
                    // This local list shadows the field, so a search never changes the department
                    // grid.
                    List<Map<String, Object>> list = (List<Map<String, Object>>) item.get(HttpUtils.RESULT);
                    if (list.size() == 0) {
                        T.showToast(mContext, "没有搜索到相关内容~");
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(mContext, ExpertListActivity.class);
                        // The cast throws ClassCastException if the parsed list type is not
                        // Serializable.
                        bundle.putSerializable("list", (Serializable) list);
                        bundle.putInt("flag", 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    T.showToast(mContext,
                            Tools.formatString(data.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                T.showToast(mContext, "网络错误");
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        // Callers already reject empty input, so the else branch only sends an empty keyword if
        // this method is reused elsewhere.
        if (!Tools.isNull(keywords)) {
            params.put("keywords", keywords);
        } else {
            params.put("keywords", "");
        }
        // The other search fields are sent as empty strings.
        params.put("mid", "");
        params.put("address", "");
        params.put("type", "");
        controller.getData("http://203.0.113.1/ApiV1/SearchExpert", params);
    }

}
