/*
 * Binds exam-package grid cells, each a map with logo, price and title, to an image and two text
 * views. The logo path is appended to a fixed server base URL and loaded through ImageLoader with
 * a placeholder, and an empty logo shows that placeholder directly. Unlike most adapters here,
 * getList exposes the backing list, so a caller can read or edit the rows the grid displays. Cells
 * are recycled through a Holder on the tag.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 体检套餐网格：图片、价格、名称
 */
public class MyPhysicalAdapter extends BaseAdapter {
	/**
	 * Typed as a list of HashMap, so both setList and getList work with HashMap rows.
	 */
	private List<HashMap<String, Object>> list;
	private Context context;

	public MyPhysicalAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<HashMap<String, Object>> list) {
		this.list = list;
	}

	/**
	 * Returns the same list object the adapter reads from, so changes made through it appear after
	 * notifyDataSetChanged.
	 */
	public List<HashMap<String, Object>> getList() {
		return list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.physical_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		String logo = Tools.formatString(map.get("logo"));
		// Both branches set the image so that a reused cell never shows the previous package's
		// picture.
		if (!Tools.isNull(logo)) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10/" + logo,
					holder.icon, MyApplication.getInstance().getOptions(R.mipmap.peitu_d));
		} else {
			holder.icon.setImageResource(R.mipmap.peitu_d);
		}
		// The price is shown as it is, with no currency prefix, unlike the service-card adapters.
		holder.tv_money.setText(Tools.formatString(map.get("price")));
		holder.tv_content.setText(Tools.formatString(map.get("title")));
		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView tv_money, tv_content;
	}
}
