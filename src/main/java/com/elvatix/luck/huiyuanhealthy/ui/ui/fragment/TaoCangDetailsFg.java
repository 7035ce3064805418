/*
 * Shows a package's details: a header built from intent extras above a list of items fetched from
 * the server for that cid. The header covers the title, description, price, hospital, address,
 * time, target group, features and logo. initViews fills the header, starts the ComboList request,
 * then creates the adapter and attaches the header and the adapter to the ListView. The booking
 * button forwards cid, title, logo and price to YuYueTiJianActivity when a uid is stored in sp;
 * otherwise it opens LoginActivity.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.TcAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.LoginActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.YuYueTiJianActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaoCangDetailsFg extends BaseFragment implements
		android.view.View.OnClickListener {

	private View rootView;
	private ListView lv;
	private TcAdapter adapter;
	private Button btn_yuyue;
	/**
	 * The empty list first handed to the adapter. A successful response replaces this field with
	 * the parsed data list and passes it to the adapter through setList.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();// 集合
	/**
	 * Kept as fields, unlike the other extras, because onClick forwards them to the booking
	 * screen.
	 */
	private String cid = "", title = "", price = "", logo = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tao_cang_details_fg,
				null, false);
		findViews();
		initViews();
		return rootView;
	}

	@Override
	public void initViews() {
		cid = getActivity().getIntent().getStringExtra("cid");
		title = getActivity().getIntent().getStringExtra("title");
		String desc = getActivity().getIntent().getStringExtra("desc");
		price = getActivity().getIntent().getStringExtra("price");
		String hospital = getActivity().getIntent().getStringExtra("hospital");
		String address = getActivity().getIntent().getStringExtra("address");
		String time = getActivity().getIntent().getStringExtra("time");
		String apply_people = getActivity().getIntent().getStringExtra(
				"apply_people");
		String spcialty = getActivity().getIntent()
				.getStringExtra("spcialty");
		logo = getActivity().getIntent().getStringExtra("logo");

		// Inflated without a parent and added through addHeaderView, so the header scrolls
		// together with the items.
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.head_tc_details, null);
		btn_yuyue = (Button) headView.findViewById(R.id.btn_yuyue);
		TextView tv_title = (TextView) headView.findViewById(R.id.tv_title);
		ImageView iv_logo = (ImageView) headView.findViewById(R.id.iv_logo);
		TextView tv_desc = (TextView) headView.findViewById(R.id.tv_desc);
		TextView tv_money = (TextView) headView.findViewById(R.id.tv_money);
		TextView tv_yiyuan = (TextView) headView.findViewById(R.id.tv_yiyuan);
		TextView tv_jgdz = (TextView) headView.findViewById(R.id.tv_jgdz);
		TextView tv_time = (TextView) headView.findViewById(R.id.tv_time);
		TextView tv_renqun = (TextView) headView.findViewById(R.id.tv_renqun);
		TextView tv_tedian = (TextView) headView.findViewById(R.id.tv_tedian);

		tv_title.setText(title);
		// The description is trimmed only when non-empty; the other header texts are set exactly
		// as received.
		if (!Tools.isNull(desc)) {
			tv_desc.setText(desc.trim());
		}

		// The price follows a currency sign; for example, price "299" shows as "￥299".
		tv_money.setText("￥" + price);
		tv_yiyuan.setText(hospital);
		tv_jgdz.setText(address);
		tv_time.setText(time);
		tv_renqun.setText(apply_people);
		tv_tedian.setText(spcialty);

		// The logo loads only when its path is non-empty. The relative path is joined to the
		// server base path and uses the application's display options built with R.mipmap.jiyin.
		if (!Tools.isNull(logo)) {
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10/" + logo, iv_logo,
					MyApplication.getInstance().getOptions(R.mipmap.jiyin));
		}

		btn_yuyue.setOnClickListener(this);

		ComboList();
		adapter = new TcAdapter(getActivity(), list);
		// The header is added before setAdapter, because ListView before API 19 rejects headers
		// added after an adapter is set.
		lv.addHeaderView(headView);
		lv.setAdapter(adapter);
	}

	@Override
	public void findViews() {
		lv = (ListView) rootView.findViewById(R.id.lv);
	}

	@Override
	public void onClick(View v) {
		Bundle b;
		switch (v.getId()) {
		case R.id.btn_yuyue:
			// An empty or missing uid in sp is treated as not logged in, which sends the user to
			// LoginActivity.
			String uid = sp.getString("uid", "");
			if (!Tools.isNull(uid)) {
				b = new Bundle();
				b.putString("cid", cid);
				b.putString("title", title);
				b.putString("logo", logo);
				b.putString("price", price);
				startAct(YuYueTiJianActivity.class, b);
			} else {
				startAct(LoginActivity.class);
			}
			break;

		default:
			break;
		}
	}

	// 获取数据
	private void ComboList() {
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
						if (status1.equals(HttpUtils.SUCCEED)) {
							// Replaces the whole list with the server's data array instead of
							// appending to it.
							list = (List<Map<String, Object>>) maps
									.get(HttpUtils.DATA);
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onGetDataFailed(ResponseEntity status) {
						fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
						T.showToast(getActivity(), "网络错误");
					}
				});
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Keeps the first 10 digits of the millisecond clock, giving whole seconds.
		String timeStamp = String.valueOf(System.currentTimeMillis()).substring(
				0, 10);// 取前10位，即秒级时间戳
		params.put("time", timeStamp);
		// The token is the MD5 of the same timestamp joined with HttpUtils.KEY, so it must be
		// computed after the time value.
		params.put("token", MD5Util.MD5(timeStamp + HttpUtils.KEY));
		params.put(HttpUtils.SESSIONID, "");
		params.put("cid", cid);
		controller.getData("http://203.0.113.10/ApiV1/ComboParse", params);

	}

}
