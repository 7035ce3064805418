/*
 * Binds the experts a user has booked, each a map with avatar, name, mid, level, title, hospital
 * and ytime. getView reads every field as a string through Tools.formatString before binding. The
 * avatar is loaded from a fixed server base URL with a placeholder. mid, level and title are
 * joined into one line, and the booking time is labelled and formatted only when present. Rows are
 * recycled through a Holder on the view tag.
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
 * 我预约过的专家：头像、姓名、科室职称、医院、预约时间
 */
public class MyExpertAdapter extends BaseAdapter {
	/**
	 * Must be non-null; setList replaces it and notifyDataSetChanged must follow.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public MyExpertAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.my_expert_item, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// The values are read up front so that the image and time branches below can test them for
		// emptiness.
		String avatar = Tools.formatString(map.get("avatar"));
		String mid = Tools.formatString(map.get("mid"));
		String level = Tools.formatString(map.get("level"));
		String title = Tools.formatString(map.get("title"));
		String ytime = Tools.formatString(map.get("ytime"));
		// An empty avatar gets the placeholder right away, which clears any picture left in a
		// recycled row.
		if (!Tools.isNull(avatar)) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10/" + avatar,
					holder.iv_icon, MyApplication.getInstance().getOptions(R.mipmap.quna1a));
		} else {
			holder.iv_icon.setImageResource(R.mipmap.quna1a);
		}
		holder.tv_name.setText(Tools.formatString(map.get("name")));
		// Joined with single spaces whatever their content, so mid A, level empty and title B give
		// A, two spaces, then B.
		holder.tv_type.setText(mid + " " + level + " " + title);
		holder.tv_desc.setText(Tools.formatString(map.get("hospital")));
		// The text is set in both branches, so a recycled row whose previous item had a time is
		// cleared to empty rather than keeping the old value.
		if (!Tools.isNull(ytime)) {
			holder.tv_time.setText("预约时间：" + Tools.SubTime3(ytime));
		} else {
			holder.tv_time.setText("");
		}
		return convertView;
	}

	class Holder {
		ImageView iv_icon;
		TextView tv_name, tv_type, tv_desc, tv_time;
	}
}
