/*
 * Shows a paged, pull-to-refresh list of news items of type "2", and a tap opens
 * NewsDetailsActivity with that item's title and new_id. page, totalSize and isRefresh are shared
 * state. Pull-to-refresh restarts at page 1 and flags the next successful reply to replace the
 * list. Load-more steps page forward and stops at the totalPage from the last reply. Each
 * successful reply appends its result rows to the list the adapter shows and updates the
 * empty-state image, while a failed one rolls back the page step so it can be retried.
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
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.NewsAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh.OnLoadMoreListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh.SwipeRefreshHelper;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.NewsDetailsActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 健康资讯（类型2）
 */
public class NewsTab2Fragment extends BaseFragment {
    private View rootView;
    private SwipeRefreshLayout mSryt;
    private ListView listview;
    private ImageView iv_nodata;
    /**
     * This list is the one the adapter draws and the one the click handler indexes, so a tapped
     * position maps directly to an entry here.
     */
    private List<HashMap<String, Object>> list = new ArrayList<>();
    private NewsAdapter adapter;
    /**
     * True only between a pull-to-refresh and the callback that answers it; that callback resets
     * it and stops the refresh spinner.
     */
    private boolean isRefresh = false;
    private int page = 1;// 页数
    /**
     * Page count taken from the latest reply's totalPage; the initial 1 limits load-more to page 1
     * until a reply arrives.
     */
    private int totalSize = 1;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private String type = "2";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news_tab_main, container, false);
        findViews();
        initViews();
        return rootView;
    }

    @Override
    public void initViews() {
        mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
        mSwipeRefreshHelper.setLoadMoreEnable(true);
        mSwipeRefreshHelper
                .setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
                    @Override
                    public void onRefresh() {
                        isRefresh = true;
                        // NewsList reads page when building its parameters, so the reset must come
                        // first.
                        page = 1;
                        mSwipeRefreshHelper.loadMoreComplete(true);
                        NewsList(type);
                    }
                });
        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                page++;
                // For example, if the last reply reported 2 pages and page was 2, load-more makes
                // it 3, so setNoMoreData is called and nothing is requested.
                if (page > totalSize) {
                    mSwipeRefreshHelper.setNoMoreData();
                } else {
                    mSwipeRefreshHelper.loadMoreComplete(true);
                    NewsList(type);
                }
            }
        });
        adapter = new NewsAdapter(mContext, list);
        listview.setAdapter(adapter);

        // The initial request goes out after setAdapter, because its reply updates that adapter.
        NewsList(type);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String ,Object> map=list.get(position);
                Bundle bundle=new Bundle();
                String title= Tools.formatString(map.get("title"));
                String new_id= Tools.formatString(map.get("new_id"));
                bundle.putString("title",title);
                bundle.putString("new_id",new_id);
                startAct(NewsDetailsActivity.class,bundle);
            }
        });
    }

    @Override
    public void findViews() {
        mSryt = (SwipeRefreshLayout) rootView.findViewById(R.id.sryt_swipe_listview);
        listview = (ListView) rootView.findViewById(R.id.listview);
        iv_nodata = (ImageView) rootView.findViewById(R.id.iv_nodata);
        mSryt.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /*******************************************************
     * ---------------------------------Http---------------------------------
     **********************************************************/

    /**
     * 新闻列表接口
     */
    private void NewsList(String type) {
        BaseGetDataController getData = new BaseGetDataController(mContext, new OnDataGetListener() {

            @Override
            public void onGetDataSucceed(ResponseEntity arg0) {
                fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = arg0.getContentAsString();
                HashMap<String, Object> mapStatus = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(mapStatus.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    HashMap<String, Object> data = (HashMap<String, Object>) mapStatus.get(HttpUtils.DATA);
                    HashMap<String, Object> mapPage = (HashMap<String, Object>) data.get("page");
                    // Every successful reply overwrites the page count, so load-more uses the
                    // latest total.
                    totalSize = Tools.formatNumInt(mapPage.get("totalPage"));
                    if (isRefresh) {
                        // Clearing waits for a successful refresh reply, so the old rows stay
                        // visible if the refresh fails.
                        list.clear();
                        isRefresh = false;
                        mSwipeRefreshHelper.refreshComplete();
                    }
                    list.addAll((List<HashMap<String, Object>>) data.get(HttpUtils.RESULT));
                    // The empty image depends on the accumulated list, so an empty later page
                    // keeps the earlier rows and the image hidden.
                    if (list.size() == 0) {
                        iv_nodata.setVisibility(View.VISIBLE);
                    } else {
                        iv_nodata.setVisibility(View.INVISIBLE);
                    }
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                } else {
                    if (isRefresh) {
                        isRefresh = false;
                        mSwipeRefreshHelper.refreshComplete();
                    } else {
                        // Rolls back the load-more increment so the failed page is requested again
                        // on the next load-more.
                        page--;
                    }
                    T.showToast(mContext, Tools.formatString(mapStatus.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity arg0) {
                fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
                if (isRefresh) {
                    isRefresh = false;
                    mSwipeRefreshHelper.refreshComplete();
                } else {
                    // Same rollback for a network failure; after a failed first load page drops to
                    // 0 and the next load-more asks for page 1 again.
                    page--;
                }
                T.showToast(mContext, "网络错误");
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String time = String.valueOf(System.currentTimeMillis());
        time = time.substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        // An empty session id is sent; this list request never reads the stored one.
        params.put(HttpUtils.SESSIONID, "");
        params.put("page", page + "");
        params.put("type", type);
        getData.getData(HttpUtils.NewsList, params);
    }
}
