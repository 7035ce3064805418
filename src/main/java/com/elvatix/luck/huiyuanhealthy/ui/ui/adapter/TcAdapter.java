/*
 * Binds a list of string-keyed maps to rows of the tc_item layout, showing each map's "name" and
 * "content" values through Tools.formatString. Rows are recycled: a Holder caching the two
 * TextViews is stored as the row's tag, so getView inflates only when the list passes no reusable
 * row.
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
 * 套餐项目：项目名称 + 内容
 */
public class TcAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;

	public TcAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference; the rows are not redrawn until the caller notifies the adapter of
	 * the change.
	 */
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
		// The position doubles as the id, so an id stays tied to a map only while the list order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.tc_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries a Holder, because every row this adapter inflates is
			// tagged with one.
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.tv_name.setText(Tools.formatString(map.get("name")));
		holder.tv_content.setText(Tools.formatString(map.get("content")));
		return convertView;
	}

	class Holder {
		TextView tv_name, tv_content;
	}
}
