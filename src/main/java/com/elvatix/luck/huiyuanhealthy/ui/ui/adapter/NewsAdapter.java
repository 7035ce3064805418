/*
 * Binds news rows, each a map with logo, title, desc and time, to an image and three text views.
 * getView reads the logo and time first because both control a branch: the logo decides between a
 * remote load and the placeholder, and the time decides between formatted text and an empty
 * string. Remote images come from a fixed server base URL through ImageLoader. Views are recycled
 * through a Holder stored on the tag.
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
 * 资讯列表：图片、标题、摘要、时间
 */
public class NewsAdapter extends BaseAdapter {
	/**
	 * Typed as a list of HashMap, so setList needs HashMap rows; notifyDataSetChanged must follow
	 * it.
	 */
	private List<HashMap<String, Object>> list;
	private Context context;

	public NewsAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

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
			convertView = LayoutInflater.from(context).inflate(R.layout.news_item, null);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		String logo = Tools.formatString(map.get("logo"));
		// This local string hides no field; it only holds the formatted time for the check below.
		String time = Tools.formatString(map.get("time"));
		// Each bind sets the image in one of the two branches, since a recycled row would
		// otherwise keep the previous article's picture.
		if (!Tools.isNull(logo)) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10/" + logo,
					holder.iv_logo, MyApplication.getInstance().getOptions(R.mipmap.peitu_d));
		} else {
			holder.iv_logo.setImageResource(R.mipmap.peitu_d);
		}
		holder.tv_title.setText(Tools.formatString(map.get("title")));
		holder.tv_desc.setText(Tools.formatString(map.get("desc")));
		// Only a non-empty time goes to Tools.SubTime3; otherwise the text is cleared so that a
		// reused row does not show an old date.
		if (!Tools.isNull(time)) {
			holder.tv_time.setText(Tools.SubTime3(time));
		} else {
			holder.tv_time.setText("");
		}
		return convertView;
	}

	class Holder {
		ImageView iv_logo;
		TextView tv_title, tv_desc, tv_time;
	}
}
