/*
 * Shows one message's text, indented with two tabs, from the "content" extra. If a "mid" extra is
 * present, that message is also marked read in MessageDB. The list screen passes only "content"
 * and marks the message read itself.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.db.MessageDB;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;

@InjectLayer(parent=R.id.rl_body_main,value=R.layout.activity_message_details)
public class MessageDetailsActivity extends BaseActivity{
	
	@InjectView
	TextView tv_content;
	private MessageDB messageDB;
	@Override
	public void initView() {
		setTitle("消息详情");
		String mid=getIntent().getStringExtra("mid");
		messageDB=new MessageDB(mContext);
		String content =getIntent().getStringExtra("content");
		if(!Tools.isNull(content)){
			
			tv_content.setText("\t\t"+content);
		}else{
			tv_content.setText("");
		}
		if(!Tools.isNull(mid)){
			messageDB.updateMessageRead(mid);
		}
	}

}
