/*
 * Binds expert-booking orders, each a map with expert, hospital, name, phone and ytime, to five
 * labelled text views. Each value passes through Tools.formatString and is shown after a fixed
 * Chinese label. The booking time goes through the private time helper, which formats it only when
 * it is non-empty. Row views are cached in a Holder on the tag, and after setList the caller must
 * call notifyDataSetChanged.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;

import java.util.List;
import java.util.Map;

/**
 * 我的专家预约订单
 */
public class MyOrderAdapter extends BaseAdapter {
	/**
	 * Held by reference and read directly by getCount and getView.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public MyOrderAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_order_item, null);
			holder.tv_expert = (TextView) convertView.findViewById(R.id.tv_expert);
			holder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// Every label is always written, so an empty field shows its label with nothing after it.
		holder.tv_expert.setText("预约专家：" + Tools.formatString(map.get("expert")));
		holder.tv_hospital.setText("医院：" + Tools.formatString(map.get("hospital")));
		holder.tv_name.setText("预约人：" + Tools.formatString(map.get("name")));
		holder.tv_phone.setText("电话：" + Tools.formatString(map.get("phone")));
		// An empty ytime makes time return an empty string, leaving only the booking-time label.
		holder.tv_time.setText("预约时间：" + time(map.get("ytime")));
		return convertView;
	}

	/**
	 * Tools.SubTime3 is called only for a value that Tools.isNull judges non-empty, and an empty
	 * value gives an empty string.
	 */
	private String time(Object t) {
		String s = Tools.formatString(t);
		return Tools.isNull(s) ? "" : Tools.SubTime3(s);
	}

	class Holder {
		TextView tv_expert, tv_hospital, tv_name, tv_phone, tv_time;
	}
}
