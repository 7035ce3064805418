/*
 * Shows a pull-to-refresh, paged list of services fetched from the server. initViews requests page
 * 1, wires refresh (back to page 1, replace the list) and load-more (advance the page until
 * totalSize), and opens a details screen for a tapped row. Service sends the signed request. Its
 * callbacks update totalSize, append or replace rows in the shared list, toggle the empty-state
 * image and undo the page step on failure. isRefresh and page are the shared state that tell the
 * callbacks which kind of load is in flight.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.pc.ioc.internet.ResponseEntity;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.HuiYuanServiceAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh.OnLoadMoreListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh.SwipeRefreshHelper;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.HuiYuanServiceDetails;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 馆内服务
 */

public class HuiYuanServiceFragment extends BaseFragment {
    private SwipeRefreshLayout mSryt;
    private ListView listview;
    private List<Map<String, Object>> list = new ArrayList<>();
    private HuiYuanServiceAdapter adapter;
    private ImageView iv_nodata;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    /**
     * True only while a pull-to-refresh request is pending; it suppresses the progress dialog and
     * makes the success callback clear the list first.
     */
    private boolean isRefresh = false;
    /**
     * Hides BaseFragment.page; this is the page number sent to the server, starting at 1.
     */
    private int page = 1;
    /**
     * Page count reported by the server; it starts at 1, so a load-more before any response finds
     * page 2 greater than 1 and stops.
     */
    private int totalSize = 1;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fc_huiyuan,
                container, false);
        findViews();
        initViews();
        return rootView;
    }

    @Override
    public void initViews() {
        Service();

        mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
        mSwipeRefreshHelper.setLoadMoreEnable(true);//设置是否可以上拉加载更多
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // Refresh always restarts at page 1 so the list is rebuilt from the top.
                page = 1;
                mSwipeRefreshHelper.loadMoreComplete(true);
                Service();

            }
        });

        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {

                // Example: with totalSize 3 and page 3, page becomes 4, no request is sent and the
                // helper is told there is no more data; page stays at 4 until a refresh resets it.
                page++;
                if (page > totalSize) {
                    mSwipeRefreshHelper.setNoMoreData();
                } else {
                    mSwipeRefreshHelper.loadMoreComplete(true);
                    Service();
                }
            }
        });

        adapter = new HuiYuanServiceAdapter(mContext, list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle=new Bundle();
                // Row i of the ListView maps to item i of list; its sid and title go to the
                // details screen as strings.
                bundle.putString("sid",Tools.formatString(list.get(i).get("sid")));
                bundle.putString("title",Tools.formatString(list.get(i).get("title")));
                startAct(HuiYuanServiceDetails.class,bundle);
            }
        });
    }

    @Override
    public void findViews() {
        mSryt = (SwipeRefreshLayout) rootView
                .findViewById(R.id.sryt_swipe_listview);
        listview = (ListView) rootView.findViewById(R.id.listview);
        iv_nodata = (ImageView) rootView.findViewById(R.id.iv_nodata);

        mSryt.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void Service() {
        // Pull-to-refresh skips the progress dialog; the first load and load-more show it.
        if (!isRefresh){
            fc_Handler.sendEmptyMessage(SHOW_DIALOG);
        }
        BaseGetDataController controller=new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    HashMap<String,Object> item=(HashMap<String,Object>)data.get(HttpUtils.DATA);
                    HashMap<String,Object> pages=(HashMap<String,Object>)item.get("page");

                    // Read on every success so load-more always checks against the latest count.
                    totalSize=Tools.formatNumInt(pages.get("totalPage"));

                    // A refresh replaces the rows: the list is cleared before appending, then the
                    // flag is reset and the refresh is ended on the helper.
                    if(isRefresh){
                        list.clear();
                        isRefresh=false;
                        mSwipeRefreshHelper.refreshComplete();
                    }
                    list.addAll((List<Map<String, Object>>) item.get(HttpUtils.RESULT));

                    if (list.size() == 0) {
                        iv_nodata.setVisibility(View.VISIBLE);
                    } else {
                        iv_nodata.setVisibility(View.INVISIBLE);
                    }

                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                } else {
                    // On a server-reported error, a load-more undoes its page++ so the same page
                    // is requested next time; a refresh keeps page at 1.
                    if (isRefresh) {
                        isRefresh = false;
                        mSwipeRefreshHelper.refreshComplete();
                    } else {
                        page--;
                    }
                    T.showToast(mContext, Tools.formatString(data.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
                if (isRefresh) {
                    isRefresh = false;
                    mSwipeRefreshHelper.refreshComplete();
                } else {
                    page--;
                }
                T.showToast(mContext,"网络错误");
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // Keeps the first ten digits of the 13-digit millisecond clock, i.e. whole seconds. The
        // token is the MD5 of that string followed by HttpUtils.KEY, and the session id comes from
        // the userInfo prefs, empty if absent.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);

        params.put("time", time);

        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));

        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));

        params.put("page", page + "");
        controller.getData("http://203.0.113.1/ApiV1/Service", params);
    }
}
