/*
 * Screen of checkup packages shown in a grid, optionally filtered by the hid passed in the intent.
 * initView loads the packages through ComboList and wires tapping, keyword search, pull-to-refresh
 * and load-more. The list and oldList fields hold the loaded packages and a snapshot taken before
 * a search. Search results go only to the adapter, and clearing the search box puts the snapshot
 * back through afterTextChanged. isRefresh, page and totalSize are shared between the refresh and
 * load-more listeners and the ComboList callback, which reads totalPage from the reply.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.MyPhysicalAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh.OnLoadMoreListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh.SwipeRefreshHelper;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 体检
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_my_physical)
public class MyPhysical extends BaseActivity implements TextWatcher {
	@InjectView
	GridView mGridView;
	@InjectView
	EditText input_search_query;
	@InjectView
	ImageView iv_nodata;
	// 刷新view
	@InjectView
	SwipeRefreshLayout sryt_swipe_listview;
	private SwipeRefreshHelper mSwipeRefreshHelper;
	/**
	 * Rows from the last ComboList reply. SearchCombo empties this list while search results are
	 * shown.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Copy of list taken when a search runs over non-empty data. afterTextChanged puts it back
	 * once the box is cleared.
	 */
	private List<HashMap<String, Object>> oldList = new ArrayList<HashMap<String, Object>>();
	private MyPhysicalAdapter adapter;
	/**
	 * Sent as the hid parameter; it becomes "" when the intent carries none.
	 */
	private String hid = "";
	/**
	 * Set only by pull-to-refresh, so that the next ComboList callback clears the old rows and
	 * stops the refresh animation.
	 */
	private boolean isRefresh = false;
	private int page = 1;
	/**
	 * Total page count from the reply's page.totalPage. It starts at 1, so the first load-more
	 * before any reply already reports no more data.
	 */
	private int totalSize = 1;
	private String name = "";

	@Override
	public void initView() {
		mSwipeRefreshHelper = new SwipeRefreshHelper(sryt_swipe_listview);
		sryt_swipe_listview.setColorSchemeResources(
				android.R.color.holo_blue_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		ApplicationManager.addActivity(this);
		hid = getIntent().getStringExtra("hid");
		name = getIntent().getStringExtra("name");
		// The title prefixes the hospital name when one is passed, and otherwise uses the plain
		// title.
		if (!Tools.isNull(name)) {
			setTitle(name + "体检套餐");
		} else {
			setTitle("体检套餐");
		}
		if (Tools.isNull(hid)) {
			hid = "";
		}
		// The request is sent before the adapter is created on the next line, and its success
		// callback calls adapter.setList.
		ComboList(hid);
		adapter = new MyPhysicalAdapter(mContext, list);
		mGridView.setAdapter(adapter);
		// 列表点击
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads from the adapter's list, not from list, because search results are set
				// only on the adapter. The position then matches the row the user actually sees.
				HashMap<String, Object> map = adapter
						.getList().get(arg2);
				Bundle bundle = new Bundle();
				bundle.putString("cid", Tools.formatString(map.get("cid")));
				bundle.putString("title", Tools.formatString(map.get("title")));
				bundle.putString("desc", Tools.formatString(map.get("desc")));
				bundle.putString("price", Tools.formatString(map.get("price")));
				bundle.putString("hospital",
						Tools.formatString(map.get("hospital")));
				bundle.putString("address",
						Tools.formatString(map.get("address")));
				bundle.putString("time", Tools.formatString(map.get("time")));
				bundle.putString("apply_people",
						Tools.formatString(map.get("apply_people")));
				bundle.putString("spcialty",
						Tools.formatString(map.get("spcialty")));
				bundle.putString("logo", Tools.formatString(map.get("logo")));

				startAct(PhysicalDetailsActivity.class, bundle);
			}
		});
		// 输入搜索框
		input_search_query
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean isSearch = false;
						// Only the IME search action is consumed; for any other action this
						// returns false so the default handling still runs.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// A blank or all-space query shows a hint and sends no request.
							if (!Tools.isNull(input_search_query.getText()
									.toString().trim())) {
								SearchCombo(input_search_query.getText()
										.toString().trim());
								InputMethodManager imm = (InputMethodManager) input_search_query
										.getContext()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								// Hides the keyboard using the window of the currently focused
								// view.
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							} else {
								T.showToast(mContext, "请输入关键字~");
							}
							isSearch = true;
						}
						return isSearch;
					}

				});
		// Lets afterTextChanged restore the pre-search rows when the text is deleted.
		input_search_query.addTextChangedListener(this);
		mSwipeRefreshHelper.setLoadMoreEnable(true);
		mSwipeRefreshHelper
				.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {

					@Override
					public void onRefresh() {
						isRefresh = true;
						// A refresh restarts at page 1 and reloads the same hid.
						page = 1;
						ComboList(hid);
					}

				});

		mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void loadMore() {
				// Only compares the page number with totalSize. For example, with totalSize 3,
				// pages 2 and 3 report completion and page 4 calls setNoMoreData; no request is
				// sent here.
				page++;
				if (page > totalSize) {
					mSwipeRefreshHelper.setNoMoreData();
				} else {
					mSwipeRefreshHelper.loadMoreComplete(true);
				}
			}
		});
	}

	/**
	 * 搜索套餐
	 */
	private void SearchCombo(final String keywords) {
		ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {

					@Override
					public void onGetDataSucceed(ResponseEntity status) {
						String jsonStr = status.getContentAsString();
						ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						if (Tools.formatString(data.get(HttpUtils.STATUS))
								.equals(HttpUtils.SUCCEED)) {
							// The search reply nests its rows as data.result.
							HashMap<String, Object> item = (HashMap<String, Object>) data
									.get(HttpUtils.DATA);
							List<HashMap<String, Object>> result = (List<HashMap<String, Object>>) item
									.get(HttpUtils.RESULT);
							// The snapshot is taken only when list has rows. After the first
							// search list is empty, so a second search keeps the first snapshot
							// instead of overwriting it with nothing.
							if (list != null && list.size() > 0) {
								oldList.clear();
								oldList.addAll(list);
								list.clear();
							}
							if (result.size() == 0) {
								iv_nodata.setVisibility(View.VISIBLE);
							} else {
								iv_nodata.setVisibility(View.INVISIBLE);
							}
							// The results go to the adapter alone, so list stays empty until the
							// next ComboList.
							adapter.setList(result);
							adapter.notifyDataSetChanged();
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

		LinkedHashMap<String, String> parsm = new LinkedHashMap<String, String>();
		String req_time = String.valueOf(System.currentTimeMillis())
				.substring(0, 10);
		parsm.put("time", req_time);
		parsm.put("token", MD5Util.MD5(req_time + HttpUtils.KEY));
		parsm.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
		// An empty keyword is sent as "" rather than omitted.
		if (!Tools.isNull(keywords)) {
			parsm.put("keywords", keywords);
		} else {
			parsm.put("keywords", "");
		}
		controller.getData("http://203.0.113.1/ApiV1/SearchCombo", parsm);

	}

	/**
	 * 套餐列表
	 */
	private void ComboList(String hid) {
		ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {

					@Override
					public void onGetDataSucceed(ResponseEntity status) {
						ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						if (Tools.formatString(data.get(HttpUtils.STATUS))
								.equals(HttpUtils.SUCCEED)) {
							// The reply holds data.page.totalPage for paging and data.result for
							// the rows.
							HashMap<String, Object> item = (HashMap<String, Object>) data
									.get(HttpUtils.DATA);
							HashMap<String, Object> pages = (HashMap<String, Object>) item
									.get("page");
							totalSize = Tools.formatNumInt(pages
									.get("totalPage"));
							// On a refresh the old rows are cleared and the refresh spinner stops.
							// This has to happen before list is reassigned below.
							if (isRefresh) {
								list.clear();
								isRefresh = false;
								mSwipeRefreshHelper.refreshComplete();
							}
							// list now refers to the reply's array, the same object passed to the
							// adapter.
							list = (List<HashMap<String, Object>>) item
									.get(HttpUtils.RESULT);
							if (list.size() == 0) {
								iv_nodata.setVisibility(View.VISIBLE);
							} else {
								iv_nodata.setVisibility(View.INVISIBLE);
							}
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						} else {
							// Errors also reset isRefresh and stop the spinner, so a failed
							// refresh does not leave the flag set for the next load.
							isRefresh = false;
							mSwipeRefreshHelper.refreshComplete();
							T.showToast(mContext,
									Tools.formatString(data.get(HttpUtils.MSG)));
						}
					}

					@Override
					public void onGetDataFailed(ResponseEntity status) {
						ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
						isRefresh = false;
						mSwipeRefreshHelper.refreshComplete();
						T.showToast(mContext, "网络错误");
					}
				});

		LinkedHashMap<String, String> parsm = new LinkedHashMap<String, String>();
		String req_time = String.valueOf(System.currentTimeMillis())
				.substring(0, 10);
		parsm.put("time", req_time);
		parsm.put("token", MD5Util.MD5(req_time + HttpUtils.KEY));
		// This request always sends an empty session id, unlike the stored one used by
		// SearchCombo.
		parsm.put(HttpUtils.SESSIONID, "");
		parsm.put("hid", hid);
		controller.getData(HttpUtils.HospitalCombo, parsm);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs only when the box has been emptied. The no-data image shows when both lists are
		// empty, and a non-empty snapshot is put back into the adapter.
		if (s.length() == 0) {
			if (oldList.size() == 0 && list.size() == 0) {
				iv_nodata.setVisibility(View.VISIBLE);
			} else {
				iv_nodata.setVisibility(View.INVISIBLE);
			}
			if (oldList != null && oldList.size() > 0) {
				adapter.setList(oldList);
				adapter.notifyDataSetChanged();
			}
		}

	}
}
