/*
 * Fetches a package's subscription text, notice and notes for the cid carried by the host
 * activity's intent, and shows them in three text views. onCreateView binds the views before
 * initViews reads the cid and sends the request. The success callback then fills the views from
 * the response's data object. A loading dialog is opened through fc_Handler before the request and
 * closed in both callbacks.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pc.ioc.internet.ResponseEntity;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ShuoMingDetailsFg extends BaseFragment {

	private View rootView;
	private TextView tv_content, tv_text, tv_zy;
	/**
	 * Replaced in initViews by the intent extra.
	 */
	private String cid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_shuoming, null, false);
		findViews();
		initViews();
		return rootView;
	}

	@Override
	public void initViews() {
		// Read from the host activity's intent rather than from fragment arguments, so it depends
		// on how that activity was started.
		cid = getActivity().getIntent().getStringExtra("cid");
		ComboSub();
	}

	@Override
	public void findViews() {
		tv_content = (TextView) rootView.findViewById(R.id.tv_content);
		tv_text = (TextView) rootView.findViewById(R.id.tv_text);
		tv_zy = (TextView) rootView.findViewById(R.id.tv_zy);
	}

	// 获取数据
	private void ComboSub() {
		fc_Handler.sendEmptyMessage(SHOW_DIALOG);
		BaseGetDataController controller = new BaseGetDataController(
				getActivity(), new OnDataGetListener() {

					@Override
					public void onGetDataSucceed(ResponseEntity status) {
						fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
						String jsonStr = status.getContentAsString();
						HashMap<String, Object> maps = JsonUtil
								.parseJsonFinal(jsonStr);
						String status1 = Tools.formatString(maps
								.get(HttpUtils.STATUS));
						// On a non-success status, this callback only closes the dialog and shows
						// nothing else.
						if (status1.equals(HttpUtils.SUCCEED)) {
							HashMap<String, Object> maps1 = (HashMap<String, Object>) maps
									.get(HttpUtils.DATA);
							String content = Tools.formatString(maps1
									.get("subscribe"));
							String text = Tools.formatString(maps1
									.get("notice"));
							String zh = Tools.formatString(maps1.get("notes"));
							// Each field is set only when non-empty, so a missing value leaves
							// that view's layout text in place.
							if (!Tools.isNull(content)) {
								tv_content.setText(content);
							}
							if (!Tools.isNull(text)) {
								tv_text.setText(text);
							}
							if (!Tools.isNull(zh)) {
								tv_zy.setText(zh);
							}

						}

					}

					@Override
					public void onGetDataFailed(ResponseEntity status) {
						fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
						T.showToast(getActivity(), "网络错误");
					}
				});
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Keeps the first 10 digits of the millisecond clock; for example, 1234567890123 becomes
		// 1234567890.
		String timeStamp = String.valueOf(System.currentTimeMillis()).substring(
				0, 10);// 取前10位，即秒级时间戳
		params.put("time", timeStamp);
		// The token pairs with the time value above and is the MD5 of the same timestamp joined
		// with HttpUtils.KEY.
		params.put("token", MD5Util.MD5(timeStamp + HttpUtils.KEY));
		params.put(HttpUtils.SESSIONID, "");
		params.put("cid", cid);
		controller.getData("http://203.0.113.10/ApiV1/ComboSub", params);

	}
}
