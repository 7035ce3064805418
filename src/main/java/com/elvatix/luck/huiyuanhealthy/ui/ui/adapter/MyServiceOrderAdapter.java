/*
 * Binds service-card orders, each a map with tid, title, price and time, to four text views. The
 * order number gets a fixed label, the price gets a currency sign, and the time goes through the
 * private time helper. Row views are cached in a Holder on the view tag, and after setList the
 * caller must call notifyDataSetChanged.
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
 * 我的服务卡订单：订单号、名称、价格、时间
 */
public class MyServiceOrderAdapter extends BaseAdapter {
	/**
	 * Must be non-null, because getCount reads its size without a check.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public MyServiceOrderAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.my_service_order_item, null);
			holder.tv_tid = (TextView) convertView.findViewById(R.id.tv_tid);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// The label is always written, so an order with no tid shows the label alone.
		holder.tv_tid.setText("订单号：" + Tools.formatString(map.get("tid")));
		holder.tv_title.setText(Tools.formatString(map.get("title")));
		// For example, a price of 30 shows as ￥30.
		holder.tv_price.setText("￥" + Tools.formatString(map.get("price")));
		holder.tv_time.setText(time(map.get("time")));
		return convertView;
	}

	/**
	 * Hands only a non-empty formatted value to Tools.SubTime3 and gives an empty string
	 * otherwise, so a missing time clears the view.
	 */
	private String time(Object t) {
		String s = Tools.formatString(t);
		return Tools.isNull(s) ? "" : Tools.SubTime3(s);
	}

	class Holder {
		TextView tv_tid, tv_title, tv_price, tv_time;
	}
}
