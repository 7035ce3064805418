/*
 * Binds exam-hospital rows, each a map with logo, name and address, to an image and two text
 * views. The logo path is appended to a fixed server base URL and loaded through ImageLoader with
 * a placeholder. An empty logo sets that placeholder at once, so a recycled row never shows
 * another hospital's picture. Row views are cached in a Holder on the view tag.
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
 * 体检医院列表：图标、名称、地址
 */
public class HospitalAdapter extends BaseAdapter {
	/**
	 * Typed as a list of HashMap rather than Map, so callers must supply HashMap rows, while
	 * getView reads each one only through the Map interface.
	 */
	private List<HashMap<String, Object>> list;
	private Context context;

	public HospitalAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Swaps the backing list without refreshing, so notifyDataSetChanged must follow.
	 */
	public void setList(List<HashMap<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.hospital_item, null);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		String logo = Tools.formatString(map.get("logo"));
		// Every bind sets the image in one of the two branches, because recycled rows would
		// otherwise keep the old logo.
		if (!Tools.isNull(logo)) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10/" + logo,
					holder.iv_logo, MyApplication.getInstance().getOptions(R.mipmap.peitu_d));
		} else {
			holder.iv_logo.setImageResource(R.mipmap.peitu_d);
		}
		holder.tv_name.setText(Tools.formatString(map.get("name")));
		// The address label is always shown, so an empty address leaves the label on its own.
		holder.tv_address.setText("地址：" + Tools.formatString(map.get("address")));
		return convertView;
	}

	class Holder {
		ImageView iv_logo;
		TextView tv_name, tv_address;
	}
}
