/*
 * Shows the newest system message and an icon state on the message overview screen, and opens the
 * full list when the system row is tapped. Data comes from MessageDB, which is created in initView
 * before any lookup. The view refreshes on every onResume and also when a broadcast with the app's
 * action string arrives. The receiver registered in initView is unregistered in onDestroy.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.db.MessageDB;
import com.elvatix.luck.huiyuanhealthy.ui.ui.mode.Message;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;

@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_message)
public class MessageActivity extends BaseActivity {

    @InjectView
    TextView tv_content;
    @InjectView
    TextView tv_time;
    @InjectView
    ImageView iv_icon;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    LinearLayout ll_system;

    private MessageDB messageDB;
    private boolean isRefresh = false;
    private MyBroadcastReceiver myReceiver;

    @Override
    public void initView() {
        setTitle("消息");
        messageDB = new MessageDB(mContext);

        if (myReceiver == null) {
            myReceiver = new MyBroadcastReceiver();
        }
        // Registration here is paired with unregisterReceiver in onDestroy; the same receiver
        // instance must be used in both places.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvatix.luck.huiyuanhealthy");
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing in onResume picks up changes made on the list screen, such as deleted or read
        // messages. A count above zero for the fixed argument "1" selects the xt_d_1x icon,
        // otherwise xt_1x is shown.
        getNewMessgae();
        int count = messageDB.getMessagesCount("1");
        if (count > 0) {
            iv_icon.setImageResource(R.mipmap.xt_d_1x);
        }else{
            iv_icon.setImageResource(R.mipmap.xt_1x);
        }
    }

    /**
     * Shows the message returned by getByUidMessage("1"), or hides both text views when none
     * exists. Empty content or time is shown as blank text, and a time that is present is
     * formatted with Tools.SubTime3.
     */
    private void getNewMessgae() {
        Message message = messageDB.getByUidMessage("1");
        if (message != null) {
            tv_content.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);
            String content = message.getContent();
            String time = message.getTime();
            if (!Tools.isNull(content)) {
                tv_content.setText(content);
            } else {
                tv_content.setText("");
            }

            if (!Tools.isNull(time)) {
                tv_time.setText(Tools.SubTime3(time));
            } else {
                tv_time.setText("");
            }
        } else {
            tv_content.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_system:
                startAct(MessageListActivity.class);
                break;
            default:
                break;
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts only update the view when preferences exist and a non-empty uid is
            // stored. In that case the icon follows getAllMessagesCount instead of the count used
            // in onResume.
            if (sp != null) {
                String UID = sp.getString("uid", "");
                if (!Tools.isNull(UID)) {
                    int count = messageDB.getAllMessagesCount();
                    getNewMessgae();
                    if (count > 0) {
                        iv_icon.setImageResource(R.mipmap.xt_d_1x);
                    }else{
                        iv_icon.setImageResource(R.mipmap.xt_1x);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }
}
