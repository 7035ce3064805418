/*
 * Binds service rows, each a map with logo, title and desc, to an icon and two text views. The
 * logo is loaded through ImageLoader from a fixed server base URL with a placeholder, and an empty
 * logo gets the placeholder directly. The description view is made visible once when a row is
 * inflated, and row views are cached in a Holder on the tag. After setList the caller must call
 * notifyDataSetChanged.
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

import java.util.List;
import java.util.Map;

/**
 * 慧远服务列表：图片、名称、简介
 */
public class HuiYuanServiceAdapter extends BaseAdapter {
	/**
	 * Held by reference; a null list would fail in getCount.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public HuiYuanServiceAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.huiyuan_service_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			// Done only at inflation; recycled rows keep it visible because nothing else in this
			// adapter changes that view's visibility.
			holder.tv_desc.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		String logo = Tools.formatString(map.get("logo"));
		// Each bind sets the icon in one of the two branches, so a recycled row never keeps
		// another item's picture.
		if (!Tools.isNull(logo)) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10/" + logo,
					holder.icon, MyApplication.getInstance().getOptions(R.mipmap.peitu_back));
		} else {
			holder.icon.setImageResource(R.mipmap.peitu_back);
		}
		holder.tv_title.setText(Tools.formatString(map.get("title")));
		holder.tv_desc.setText(Tools.formatString(map.get("desc")));
		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView tv_title, tv_desc;
	}
}
