/*
 * Binds comments on an expert, each a map with avatar, name, comment, type and time, to an image
 * and four text views. getView first reads the avatar, type and time as strings, then loads the
 * avatar from a fixed server base URL with a placeholder. The type code is turned into a
 * flower-gift sentence, and the time is formatted only when present. Rows are cached in a Holder
 * on the view tag, and after setList the caller must call notifyDataSetChanged.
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
 * 专家评论：头像、昵称、评论、送花数、时间
 */
public class PingLunAdapter extends BaseAdapter {
	/**
	 * Held by reference and must be non-null, since getCount reads its size directly.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public PingLunAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.pinglun_item, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_hua = (TextView) convertView.findViewById(R.id.tv_hua);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		String avatar = Tools.formatString(map.get("avatar"));
		// Read as a string, so the comparisons below match the text codes, not numbers.
		String type = Tools.formatString(map.get("type"));
		String time = Tools.formatString(map.get("time"));
		// An empty avatar sets the placeholder straight away, which replaces any picture a
		// recycled row still holds.
		if (!Tools.isNull(avatar)) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10/" + avatar,
					holder.iv_icon, MyApplication.getInstance().getOptions(R.mipmap.quna1a));
		} else {
			holder.iv_icon.setImageResource(R.mipmap.quna1a);
		}
		holder.tv_name.setText(Tools.formatString(map.get("name")));
		holder.tv_content.setText(Tools.formatString(map.get("comment")));
		// type 1/2/3 = 1/10/100 朵鲜花
		if (type.equals("1")) {
			holder.tv_hua.setText("送了1朵鲜花");
		} else if (type.equals("2")) {
			holder.tv_hua.setText("送了10朵鲜花");
		} else if (type.equals("3")) {
			holder.tv_hua.setText("送了100朵鲜花");
		} else {
			holder.tv_hua.setText("");
		}
		// The time is formatted only when non-empty; otherwise it is set to an empty string for
		// the same recycling reason.
		if (!Tools.isNull(time)) {
			holder.tv_time.setText(Tools.SubTime3(time));
		} else {
			holder.tv_time.setText("");
		}
		return convertView;
	}

	class Holder {
		ImageView iv_icon;
		TextView tv_name, tv_content, tv_hua, tv_time;
	}
}
