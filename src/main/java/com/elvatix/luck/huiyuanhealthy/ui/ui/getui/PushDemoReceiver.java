/*
 * Receives broadcasts from the igexin push SDK and acts only on action 10001, a pass-through
 * message. For that action it acknowledges the task and message ids through PushManager and
 * decodes the payload bytes as JSON into a Message with Gson. When a uid is stored in the
 * "userInfo" preferences and the message has a mid, it saves the message through MessageDB and
 * posts a notification with sendNotification. The notification opens MainActivity, and carries the
 * message details only for type "1".
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.MainActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.db.MessageDB;
import com.elvatix.luck.huiyuanhealthy.ui.ui.mode.Message;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;

/**
 * 功能：个推消息处理定义
 */
public class PushDemoReceiver extends BroadcastReceiver {

    /**
     * All three fields are rebuilt at the start of every onReceive, so nothing is kept between
     * broadcasts.
     */
    private SharedPreferences sp;
    private MessageDB messageDB;
    private Gson gson;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        messageDB = new MessageDB(context);
        gson = new Gson();
        switch (bundle.getInt("action")) {
            case 10001:
                // 透传消息
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                // The feedback result is only logged; the payload is handled whether or not the
                // acknowledgement succeeded.
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null) {
                    String data = new String(payload);
                    String userId = sp.getString("uid", "");
                    final Message message = gson.fromJson(data, Message.class);
                    // Nothing is saved or shown when no uid is stored (the default is the empty
                    // string) or when the JSON carries no mid.
                    if (!Tools.isNull(userId) && message.getMid() != null) {
                        messageDB.saveMessage(message);
                        sendNotification(context, message);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the text from the message. Empty content gives a fixed system-message text. Otherwise
     * the title and content are joined with one space, so title "Order" and content "paid" give
     * "Order paid", or the content is used alone when the title is empty.
     */
    public void sendNotification(Context context, Message message) {
        long when = System.currentTimeMillis();
        String content = message.getContent();
        String title = message.getTitle();
        String text;
        if (Tools.isNull(content)) {
            text = "你有一条新的系统消息！";
        } else {
            if (!Tools.isNull(title)) {
                text = title + " " + content;
            } else {
                text = content;
            }
        }
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // Only type "1" messages put content, mid and type (parsed back to the int 1) into the
        // extras MainActivity receives; other types open it with no extras.
        if (message.getType().equals("1")) {
            content = message.getContent();
            bundle.putString("content", content);
            bundle.putString("mid", message.getMid());
            bundle.putInt("type", Tools.formatNumInt(message.getType()));
            resultIntent.putExtras(bundle);
        }
        resultIntent.setClass(context, MainActivity.class);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.huiyuan_icon_w)
                .setWhen(when)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentTitle("晨光助手")
                .setContentText(text);
        mBuilder.setTicker(text);
        mBuilder.setAutoCancel(true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // replaced by those of the latest message.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification rather than add
        // another.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
