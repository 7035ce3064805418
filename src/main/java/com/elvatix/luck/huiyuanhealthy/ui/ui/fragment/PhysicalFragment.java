/*
 * Shows a paged, pull-to-refresh list of hospitals fetched from the server, and opens MyPhysical
 * for the tapped row. onCreateView inflates the layout, findViews binds the views, and initViews
 * wires the swipe helper, the adapter and the click handler before it sends the first request.
 * HospitalList is the only request path. The refresh and load-more callbacks set page and
 * isRefresh before calling it, and the response handler reads those same fields to decide whether
 * to replace or append rows and whether to roll the page back.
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
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.HospitalAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh.OnLoadMoreListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh.SwipeRefreshHelper;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MyPhysical;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PhysicalFragment extends BaseFragment {

	private View rootView;
	private SwipeRefreshLayout mSryt;
	private SwipeRefreshHelper mSwipeRefreshHelper;
	private ListView listview;
	private ImageView iv_nodata;
	private HospitalAdapter adapter;// 适配数据集合
	/**
	 * Rows shared with the adapter. The response handler appends to this list in place and clears
	 * it only on a refresh, and row clicks read it by position.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();// 数据集合
	/**
	 * True while a pull-to-refresh request is pending. It suppresses the loading dialog and tells
	 * the response handler to clear old rows first, and every outcome of the request resets it to
	 * false.
	 */
	private boolean isRefresh = false;
	/**
	 * The one-based page to request next. A failed load-more decrements it again, so the next
	 * attempt asks for the same page.
	 */
	private int page = 1;
	/**
	 * Page count taken from the server's totalPage field. Starting at 1 lets the first page load
	 * before any response has arrived.
	 */
	private int totalSize = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.physical_main, container, false);
		// findViews must run before initViews, because initViews uses mSryt and listview.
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
						page = 1;
						// Re-enables load-more in case an earlier load-more reached the end and
						// called setNoMoreData.
						mSwipeRefreshHelper.loadMoreComplete(true);
						HospitalList();
					}
				});
		mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void loadMore() {

				// The page is advanced before the check. With totalSize 3 and page 3, page becomes
				// 4, exceeds 3 and stops loading. It stays at 4 until a refresh resets it to 1.
				page++;
				if (page > totalSize) {
					mSwipeRefreshHelper.setNoMoreData();
				} else {
					mSwipeRefreshHelper.loadMoreComplete(true);
					HospitalList();
				}
			}
		});
		adapter = new HospitalAdapter(mContext, list);
		listview.setAdapter(adapter);

		// First load, with page 1 and isRefresh false, so the loading dialog is shown.
		HospitalList();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The row's hid and name are forwarded to MyPhysical under the same keys.
				HashMap<String, Object> map = list.get(position);
				String hid = Tools.formatString(map.get("hid"));
				String name = Tools.formatString(map.get("name"));
				Bundle b = new Bundle();
				b.putString("hid", hid);
				b.putString("name", name);
				startAct(MyPhysical.class, b);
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

	// 获取列表
	private void HospitalList() {
		// Pull-to-refresh has its own spinner, so the dialog is shown only for the first load and
		// for load-more.
		if (!isRefresh) {
			fc_Handler.sendEmptyMessage(SHOW_DIALOG);
		}
		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {

					@Override
					public void onGetDataSucceed(ResponseEntity status) {
						fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> maps = JsonUtil
								.parseJsonFinal(jsonStr);
						String status1 = Tools.formatString(maps
								.get(HttpUtils.STATUS));
						if (status1.equals(HttpUtils.SUCCEED)) {
							HashMap<String, Object> maps1 = (HashMap<String, Object>) maps
									.get(HttpUtils.DATA);
							HashMap<String, Object> maps2 = (HashMap<String, Object>) maps1
									.get("page");
							// Refreshed on every successful page, so the load-more check always
							// uses the latest count.
							totalSize = Tools.formatNumInt(maps2
									.get("totalPage"));
							// On a refresh, the old rows are dropped only once new data has
							// arrived, so a failed refresh keeps the rows already shown.
							if (isRefresh) {
								list.clear();
								isRefresh = false;
								mSwipeRefreshHelper.refreshComplete();
							}
							list.addAll((List<HashMap<String, Object>>) maps1
									.get(HttpUtils.RESULT));
							// The no-data image depends on the total row count, not on the latest
							// page. A later empty page therefore keeps it hidden.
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
								// Undoes the increment made in loadMore, so the same page is
								// requested again next time.
								page--;
							}
							T.showToast(mContext,
									Tools.formatString(maps
											.get(HttpUtils.MSG)));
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
						T.showToast(mContext, "网络错误");
					}
				});
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// A 13-digit millisecond value such as 1234567890123 is cut to its first 10 digits,
		// 1234567890, which is whole seconds.
		String timeStamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);// 取前10位，即秒级时间戳
		params.put("time", timeStamp);
		// The token is the MD5 of the timestamp joined with HttpUtils.KEY, so the time and token
		// values sent always come from the same timestamp.
		params.put("token", MD5Util.MD5(timeStamp + HttpUtils.KEY));
		params.put(HttpUtils.SESSIONID, "");
		params.put("page", page + "");
		controller.getData(HttpUtils.HospitalList, params);
	}
}
