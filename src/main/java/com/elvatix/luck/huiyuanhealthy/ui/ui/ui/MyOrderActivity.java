/*
 * Fragment that lists the user's orders. onCreateView inflates the layout, binds the views and
 * attaches a MyOrderAdapter to an initially empty list. onResume then reloads orders every time
 * the fragment becomes visible. A SUCCEED reply replaces the adapter's list; a REPEAT reply shows
 * the server message and calls LogOut, which clears the saved preferences, starts LoginActivity
 * and closes registered activities. Progress dialogs go through fc_Handler, and each request is
 * signed with a seconds timestamp and its MD5 token.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.pc.ioc.internet.ResponseEntity;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.MyOrderAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.BaseFragment;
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
 * 我的订单
 */
public class MyOrderActivity extends BaseFragment{

	private ListView lv;
	private MyOrderAdapter adapter;
	/**
	 * Replaced by the server's array on each successful load; the empty initial list only gives
	 * the adapter something to bind before then.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private View rootView;
	private ImageView iv_nodata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the fragment itself returns the view and no container is
		// attached here.
		rootView = inflater.inflate(R.layout.activity_my_order, null, false);
		// findViews must run first, because initViews uses lv, which is null until it has been
		// looked up.
		findViews();
		initViews();
		return rootView;
	}
	@Override
	public void initViews() {
		// The host activity is registered so that AppExit in LogOut closes it along with the rest.
		ApplicationManager.addActivity(getActivity());
		adapter = new MyOrderAdapter(mContext, list);
		lv.setAdapter(adapter);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The list is fetched in onResume rather than in initViews, so coming back to this
		// fragment always shows fresh orders.
		OrderList();
	}
	@Override
	public void findViews() {
		lv = (ListView) rootView.findViewById(R.id.lv);
		iv_nodata = (ImageView) rootView.findViewById(R.id.iv_nodata);
	}
	private void OrderList() {
		fc_Handler.sendEmptyMessage(SHOW_DIALOG);
		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {

					@Override
					public void onGetDataSucceed(ResponseEntity status) {
						fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						// The success branch does not check for an empty array, and iv_nodata is
						// looked up but never shown or hidden in this fragment.
						if (Tools.formatString(data.get(HttpUtils.STATUS))
								.equals(HttpUtils.SUCCEED)) {
							list = (List<Map<String, Object>>) data
									.get(HttpUtils.DATA);
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}else if(Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.REPEAT)){
								T.showToast(mContext,
										Tools.formatString(data.get(HttpUtils.MSG)));
							LogOut();
						}
						else {
							T.showToast(mContext,
									Tools.formatString(data.get(HttpUtils.MSG)));
						}
					}

					@Override
					public void onGetDataFailed(ResponseEntity status) {
						fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
						T.showToast(mContext, "网络错误");
					}
				});

		LinkedHashMap<String, String> parsm = new LinkedHashMap<String, String>();
		// Keeps the first ten digits of the 13-digit millisecond time, which gives whole seconds.
		// The same string is then hashed together with HttpUtils.KEY to form the token.
		String req_time = String.valueOf(System.currentTimeMillis())
				.substring(0, 10);
		parsm.put("time", req_time);
		parsm.put("token", MD5Util.MD5(req_time + HttpUtils.KEY));
		// A missing session id or uid falls back to an empty string.
		parsm.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
		parsm.put("uid", sp.getString("uid", ""));
		controller.getData("http://203.0.113.1/ApiV1/OrderList", parsm);
	}
	/**
	 * Logs the session out on the server. Only a SUCCEED reply clears local state; any other reply
	 * just shows the message.
	 */
	private void LogOut() {
		fc_Handler.sendEmptyMessage(SHOW_DIALOG);
		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {

					@Override
					public void onGetDataSucceed(ResponseEntity status) {
						fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
							SharedPreferences.Editor edit = sp.edit();
							// Removes all stored values, including the session id. commit writes
							// them synchronously before navigation starts.
							edit.clear();
							edit.commit();
							startAct(LoginActivity.class);
							// Closes the registered activities after LoginActivity has been
							// started; unlike the activity version, this fragment does not call
							// finish itself.
							ApplicationManager.AppExit();
						} else {
							T.showToast(mContext,
									Tools.formatString(data.get(HttpUtils.MSG)));
						}
					}

					@Override
					public void onGetDataFailed(ResponseEntity status) {
						fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
						T.showToast(mContext, "网络错误");
					}
				});

		LinkedHashMap<String, String> parsm = new LinkedHashMap<String, String>();
		String req_time = String.valueOf(System.currentTimeMillis())
				.substring(0, 10);
		parsm.put("time", req_time);
		parsm.put("token", MD5Util.MD5(req_time + HttpUtils.KEY));
		parsm.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
		controller.getData("http://203.0.113.1/ApiV1/Logout", parsm);
	}
}
