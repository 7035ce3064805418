/*
 * Binds flower-gift options, each a map holding a drawable resource id, a count, a coin price and
 * an isChecked flag. The chosen option is shown only by the background and count colour that
 * getView picks from isChecked. There is no setList, so the list passed to the constructor stays
 * for the adapter's life, and changing the selection means editing the maps in place and
 * refreshing.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;

import java.util.List;
import java.util.Map;

/**
 * 鲜花选项：图片、数量、金币，选中项高亮
 */
public class HuaAdapter extends BaseAdapter {
	/**
	 * Fixed at construction; selection state lives in each map's isChecked entry, not in the
	 * adapter.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public HuaAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.hua_item, null);
			holder.ll_hua = (LinearLayout) convertView.findViewById(R.id.ll_hua);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// The img entry must be an Integer resource id; any other type fails the cast, and a
		// missing entry fails on unboxing.
		holder.iv_img.setImageResource((Integer) map.get("img"));
		holder.tv_number.setText(Tools.formatString(map.get("number")));
		// The coin unit is appended to the price, for example 10 shows as 10金币.
		holder.tv_money.setText(Tools.formatString(map.get("money")) + "金币");
		// Both branches set both colours because a recycled view may still carry the highlight
		// from a row that was checked before.
		if (Tools.formatBoolean(map.get("isChecked"))) {
			holder.ll_hua.setBackgroundColor(Color.parseColor("#FFE0E6"));
			holder.tv_number.setTextColor(Color.parseColor("#FF4E6A"));
		} else {
			holder.ll_hua.setBackgroundColor(Color.parseColor("#FFFFFF"));
			holder.tv_number.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	class Holder {
		LinearLayout ll_hua;
		ImageView iv_img;
		TextView tv_number, tv_money;
	}
}
