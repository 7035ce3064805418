/*
 * Binds department grid cells, where each cell map has a logo and a title. A non-empty logo is
 * loaded through the shared ImageLoader from a fixed server base URL followed by the logo path.
 * The display options come from MyApplication and name a placeholder drawable, and an empty logo
 * shows that placeholder directly. Cells are recycled through a Holder kept in the view tag.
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
 * 科室网格：图标 + 名称
 */
public class ExpertAdapter extends BaseAdapter {
	/**
	 * Held by reference; setList replaces it, and rows change only after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public ExpertAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.expert_item, null);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		String logo = Tools.formatString(map.get("logo"));
		// Both branches set the image because a recycled cell still holds the previous item's
		// picture, which would stay on screen if the empty-logo case did nothing.
		if (!Tools.isNull(logo)) {
			// The logo is used as a path under the server root, so a logo of a/b.png is requested
			// as the base URL followed by a/b.png.
			ImageLoader.getInstance().displayImage("http://203.0.113.10/" + logo,
					holder.iv_logo, MyApplication.getInstance().getOptions(R.mipmap.quna1a));
		} else {
			holder.iv_logo.setImageResource(R.mipmap.quna1a);
		}
		holder.tv_title.setText(Tools.formatString(map.get("title")));
		return convertView;
	}

	class Holder {
		ImageView iv_logo;
		TextView tv_title;
	}
}
