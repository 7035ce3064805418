/*
 * Shows the signed-in user's experts in a list. initView registers the screen with
 * ApplicationManager, sends the UserExp request and attaches a MyExpertAdapter to the shared list
 * field. The request's callback either passes the server's data array to the adapter or shows the
 * no-data image. A REPEAT status calls LogOut instead, which on success wipes the stored
 * preferences, opens LoginActivity and closes every registered activity. Both requests carry a
 * seconds timestamp and an MD5 token, and show a progress dialog through ac_mHandler until a
 * callback closes it.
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
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.MyExpertAdapter;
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
 * 我的专家
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_my_expert)
public class MyExpertActivity extends BaseActivity{
	@InjectView
	ListView lv;
	@InjectView
	ImageView iv_nodata;
	/**
	 * Starts empty so the adapter has a list to bind to. A successful response replaces the
	 * reference rather than filling this list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private MyExpertAdapter adapter;

	@Override
	public void initView() {
		setTitle("我的专家");
		ApplicationManager.addActivity(this);
		// The request is sent before the adapter is assigned on the next line, yet the success
		// callback calls adapter.setList, so that callback must not run before initView finishes.
		UserExp();
		adapter = new MyExpertAdapter(mContext, list);
		lv.setAdapter(adapter);
	}

	private void UserExp() {
		ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {

					@Override
					public void onGetDataSucceed(ResponseEntity status) {
						ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						// Three outcomes: SUCCEED fills the list, REPEAT shows the message and
						// logs out, and any other status shows the message with the no-data image.
						if (Tools.formatString(data.get(HttpUtils.STATUS))
								.equals(HttpUtils.SUCCEED)) {
							list = (List<Map<String, Object>>) data
									.get(HttpUtils.DATA);
							// On an empty array the adapter is not updated, so any rows it already
							// holds stay on screen under the no-data image.
							if(list.size()==0){
								iv_nodata.setVisibility(View.VISIBLE);
							}else{
								iv_nodata.setVisibility(View.INVISIBLE);
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
						} else if(Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.REPEAT)){
							T.showToast(mContext,
									Tools.formatString(data.get(HttpUtils.MSG)));
						LogOut();
						}else {
							T.showToast(mContext,
									Tools.formatString(data.get(HttpUtils.MSG)));
							iv_nodata.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onGetDataFailed(ResponseEntity status) {
						ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
						T.showToast(mContext, "网络错误");
					}
				});

		LinkedHashMap<String, String> parsm = new LinkedHashMap<String, String>();
		// The first ten digits of the 13-digit millisecond count are whole seconds since the
		// epoch.
		String req_time = String.valueOf(System.currentTimeMillis())
				.substring(0, 10);
		parsm.put("time", req_time);
		// The server can check the request by hashing the same time string with HttpUtils.KEY.
		parsm.put("token", MD5Util.MD5(req_time + HttpUtils.KEY));
		// A missing session id or uid is sent as an empty string instead of being left out.
		parsm.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
		parsm.put("uid", sp.getString("uid", ""));
		controller.getData("http://203.0.113.1/ApiV1/UserExp", parsm);
	}
	/**
	 * Ends the server session. Only a SUCCEED reply clears local state; any other reply just shows
	 * the message and leaves the user on this screen.
	 */
	private void LogOut() {
		ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
		BaseGetDataController controller = new BaseGetDataController(mContext,
				new OnDataGetListener() {

					@Override
					public void onGetDataSucceed(ResponseEntity status) {
						ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> data = JsonUtil
								.parseJsonFinal(jsonStr);
						if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
							SharedPreferences.Editor edit = sp.edit();
							// Clears every stored value, including the session id and uid that the
							// requests read. commit writes this synchronously before LoginActivity
							// starts.
							edit.clear();
							edit.commit();
							startAct(LoginActivity.class);
							// AppExit runs after LoginActivity is started, and finish also closes
							// this screen directly.
							ApplicationManager.AppExit();
							finish();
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

		LinkedHashMap<String, String> parsm = new LinkedHashMap<String, String>();
		String req_time = String.valueOf(System.currentTimeMillis())
				.substring(0, 10);
		parsm.put("time", req_time);
		parsm.put("token", MD5Util.MD5(req_time + HttpUtils.KEY));
		parsm.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
		controller.getData("http://203.0.113.1/ApiV1/Logout", parsm);
	}
}
