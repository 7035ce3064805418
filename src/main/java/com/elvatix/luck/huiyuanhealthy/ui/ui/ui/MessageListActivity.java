/*
 * Lists the stored system messages from MessageDB with an empty-state image and pull-to-refresh.
 * Tapping a row opens its details and marks it read, and a long press offers deletion in a confirm
 * dialog. After a refresh or a delete, the list is reloaded from the database and handed to the
 * adapter, followed by notifyDataSetChanged. The empty-state image is shown only when the reloaded
 * list has no entries.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;
import com.elvatix.luck.huiyuanhealthy.ui.ui.db.MessageDB;
import com.elvatix.luck.huiyuanhealthy.ui.ui.dialog.CustomDialog;
import com.elvatix.luck.huiyuanhealthy.ui.ui.mode.Message;
import com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh.SwipeRefreshHelper;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;

import java.util.ArrayList;
import java.util.List;

@InjectLayer(parent=R.id.rl_body_main,value=R.layout.activity_list_message)
public class MessageListActivity extends BaseActivity {

	
	@InjectView
	ImageView iv_nodata;
	@InjectView
	ListView listview;
	@InjectView
	SwipeRefreshLayout mSryt;
	
	SwipeRefreshHelper mSwipeRefreshHelper;
	private MessageDB messageDB;
	private boolean isRefresh=false;
	/**
	 * Click handlers index this field by row position, so each reload must also be handed to the
	 * adapter to keep both lists the same.
	 */
	private List<Message> allMessage=new ArrayList<Message>();
	private MessageAdapter adapter;
	
	
	@Override
	public void initView() {
		setTitle("系统通知");
		mSryt.setColorSchemeResources(android.R.color.holo_blue_dark,
	            android.R.color.holo_green_light,
	            android.R.color.holo_orange_light,
	            android.R.color.holo_red_light);
		messageDB=new MessageDB(mContext);
		
		// The list is loaded with the fixed argument "1", the same one the overview screen uses.
		allMessage=messageDB.getByUidAllMessage("1");

		if(allMessage.size()==0){
			iv_nodata.setVisibility(View.VISIBLE);
		}else{
			iv_nodata.setVisibility(View.INVISIBLE);
		}
		adapter=new MessageAdapter(allMessage);
		
		listview.setAdapter(adapter);
	
		
		mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
		// Only pull-to-refresh is used; loading more is turned off because every reload reads the
		// whole list from the database.
		mSwipeRefreshHelper.setLoadMoreEnable(false);
		mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {

			@Override
			public void onRefresh() {
				// The refresh reads the database synchronously, so the spinner is stopped at once
				// and the list is rebuilt in the same call.
				isRefresh=true;
				page=1;
				mSwipeRefreshHelper.refreshComplete();
				allMessage=messageDB.getByUidAllMessage("1");
				if(allMessage.size()==0){
					iv_nodata.setVisibility(View.VISIBLE);
				}else{
					iv_nodata.setVisibility(View.INVISIBLE);
				}
				adapter.setAllMessage(allMessage);
				adapter.notifyDataSetChanged();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the content is passed to the details screen, so the read flag is updated
				// here in the database and in the in-memory item. That lets notifyDataSetChanged
				// hide the badge without a reload.
				Message message = allMessage.get(position);
				Bundle bundle=new Bundle();
				bundle.putString("content", message.getContent());
				startAct(MessageDetailsActivity.class, bundle);
				messageDB.updateMessageRead(message.getMid());
				message.setIs_read(1);
				adapter.notifyDataSetChanged();
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message message = allMessage.get(position);
				deleteMessageDialog(message);
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
	}
	
	

	/**删除消息
	 * @param message
	 */
	private void deleteMessageDialog(final Message message) {
		// The dialog is three quarters of the screen width and a quarter of its height; a 1080 by
		// 1920 screen gives 810 by 480.
		final CustomDialog dialog = new CustomDialog(mContext,
				MyApplication.screenWidth * 3 / 4, MyApplication.screenHeight / 4,
				R.layout.wind_del_dialog_xml, R.style.Theme_dialog);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_commit = (Button) dialog.findViewById(R.id.btn_commit);
		TextView tv_content=(TextView)dialog.findViewById(R.id.tv_content);
		tv_content.setText("确定删除该消息吗？");
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is deleted by mid and the whole list is reloaded, rather than removing a
				// single item from memory.
				messageDB.deleteMessage(message.getMid());
				allMessage = messageDB.getByUidAllMessage("1");
				if (allMessage.size() == 0) {
					iv_nodata.setVisibility(View.VISIBLE);
				} else {
					iv_nodata.setVisibility(View.INVISIBLE);
				}
				adapter.setAllMessage(allMessage);
				adapter.notifyDataSetChanged();
				
				dialog.dismiss();

			}
		});
		dialog.show();

	}
	
	
	private class MessageAdapter extends BaseAdapter {
		
		private List<Message> allMessage;

		public  MessageAdapter(List<Message> allMessage){
			this.allMessage=allMessage;
		}
		
		public void setAllMessage(List<Message> allMessage) {
			this.allMessage = allMessage;
		}


		@Override
		public int getCount() {
			return  allMessage.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are recycled: a new view stores its child views in a Holder tag, and a reused
			// view reads them back instead of calling findViewById again.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
				holder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
				holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
				holder.iv_jiaobiao=(ImageView)convertView.findViewById(R.id.iv_jiaobiao);
				
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			
			Message message = allMessage.get(position);
			String content = message.getContent();
			String time=message.getTime();
			int is_read=message.getIs_read();
			// The unread badge shows for is_read 0 and hides for 1. Any other value leaves the
			// visibility from the recycled row unchanged.
			switch (is_read) {
			case 0:
				holder.iv_jiaobiao.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.iv_jiaobiao.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
			if(!Tools.isNull(content)){
				holder.tv_content.setText(content);
			}else{
				holder.tv_content.setText("");
			}
			if(!Tools.isNull(time)){
				holder.tv_time.setText(Tools.SubTime3(time));
			}else{
				holder.tv_time.setText("");
			}
		
			return convertView;
		}

		
		class Holder{
			TextView tv_content;
			TextView tv_time;
			ImageView iv_jiaobiao;
		}
	}

}
