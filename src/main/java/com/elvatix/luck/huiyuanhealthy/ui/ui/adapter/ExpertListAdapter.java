/*
 * Binds a list of expert records, each a map from string keys to values, to rows of
 * expert_list_item, reusing row views through a Holder stored in the view tag. Each value is
 * converted with Tools.formatString before use. Every row wires three click paths: the flower
 * button, which needs a stored session id; the appointment button; and the row itself, which opens
 * details. Each path passes the expert's eid in a Bundle.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.ExpertDetailsActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.HuaActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.LoginActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.YuYueActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.List;
import java.util.Map;

public class ExpertListAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Same userInfo store the rest of the app uses; the flower button reads the session id key
	 * from it.
	 */
	public SharedPreferences sp;

	public ExpertListAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged.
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
		// The row position serves as the id, so ids follow positions rather than records.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Views are inflated and looked up only for new rows; recycled rows reuse the Holder kept
		// in the tag.
		if (convertView == null) {
			holder = new Holder();
			// Inflated with a null root, so the item layout's root layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.expert_list_item, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_sc = (TextView) convertView.findViewById(R.id.tv_sc);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.rb_bar1 = (RatingBar) convertView.findViewById(R.id.rb_bar1);

			holder.btn_sendHua = (Button) convertView.findViewById(R.id.btn_sendHua);
			holder.btn_yuyue = (Button) convertView.findViewById(R.id.btn_yuyue);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Declared final so each row's click listeners read this row's map when clicked.
		final Map<String, Object> map = list.get(position);

		String avatar = Tools.formatString(map.get("avatar"));
		String name = Tools.formatString(map.get("name"));
		String hospital = Tools.formatString(map.get("hospital"));
		String good_at = Tools.formatString(map.get("good_at"));

		String present = Tools.formatString(map.get("present"));
		String grade = Tools.formatString(map.get("grade"));
		Tools.formatString(map.get("flower"));
		String mid = Tools.formatString(map.get("mid"));

		String level = Tools.formatString(map.get("level"));
		String title = Tools.formatString(map.get("title"));
		// With no avatar, the default image is set. Otherwise the path is appended to a fixed base
		// URL and loaded with options built from that default image.
		if (!Tools.isNull(avatar)) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10/" + avatar,
					holder.iv_icon, MyApplication.getInstance().getOptions(R.mipmap.quna1a));
		} else {
			holder.iv_icon.setImageResource(R.mipmap.quna1a);
		}
		if (!Tools.isNull(name)) {
			holder.tv_name.setText(name);
		}
		// For example, mid "A", level "B" and title "C" give "A B C"; empty values leave the
		// spaces in place.
		holder.tv_type.setText(mid+" "+level+" "+title);
		holder.tv_desc.setText(hospital+"/"+present);

		if (!Tools.isNull(good_at)) {
			holder.tv_sc.setText("擅长：" + good_at);
		}
		if(!Tools.isNull(grade)) {
			// Grade must parse as a float: "4.5" gives 4.5 stars and the text "4.5分". A
			// non-numeric grade throws NumberFormatException.
			holder.rb_bar1.setRating(Float.valueOf(grade));
			holder.tv_score.setText(grade + "分");
		}
		holder.btn_sendHua.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty session id counts as logged in, and only then does HuaActivity open
				// with eid. Otherwise login opens.
				String isLogin = sp.getString(HttpUtils.SESSIONID, "");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if(!Tools.isNull(isLogin)){
					bundle.putString("eid",Tools.formatString(map.get("eid")));
					intent.setClass(context,HuaActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else{
					intent.setClass(context,LoginActivity.class);
					context.startActivity(intent);
				}

			}
		});
		// Opens without a login check. It passes eid, name as title, hospital as desc, avatar as
		// logo, and the same mid-level-title string as type.
		holder.btn_yuyue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("eid", Tools.formatString(map.get("eid")));
				bundle.putString("title", Tools.formatString(map.get("name")));
				bundle.putString("desc", Tools.formatString(map.get("hospital")));
				bundle.putString("logo",Tools.formatString(map.get("avatar")));
				String mid = Tools.formatString(map.get("mid"));
				String level = Tools.formatString(map.get("level"));
				String title = Tools.formatString(map.get("title"));
				bundle.putString("type",mid+" "+level+" "+title);
				intent.setClass(context, YuYueActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// Tapping the row opens the details screen with only eid.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(context, ExpertDetailsActivity.class);
				bundle.putString("eid",Tools.formatString(map.get("eid")));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	class Holder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_type;
		TextView tv_desc;
		TextView tv_sc;
		RatingBar rb_bar1;
		TextView tv_score;
		Button btn_sendHua;
		Button btn_yuyue;
	}
}
