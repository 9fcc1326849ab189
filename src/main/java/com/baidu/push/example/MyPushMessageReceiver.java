/*
 * Forwards push-service events as broadcasts limited to this app's package, and shows a system
 * notification for each message unless the private chat is marked open. Each notification takes
 * its own id and its own request code from counters in Constants, so earlier notifications stay
 * visible and each keeps its own tap intent.
 */
package com.baidu.push.example;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.renrodex.Constants;
import cn.renrodex.activity.MessageCentreActivity;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Passes push events on to the app: a successful bind as "cn.renrodex.upchannel" (extras userId,
 * channelId; MainActivity sends them to the server), a message as "cn.renrodex.receive_message"
 * (open message screens reload).
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

    private static final String CHANNEL_ID = "push";

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId) {
        // An error code of 0 marks a successful bind; on any other code nothing is sent.
        if (errorCode == 0) {
            Intent intent = new Intent("cn.renrodex.upchannel");
            // Setting the package limits delivery to this app's receivers.
            intent.setPackage(context.getPackageName());
            intent.putExtra("userId", userId);
            intent.putExtra("channelId", channelId);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        // This broadcast is sent for every message, whether or not a notification follows.
        Intent intent = new Intent("cn.renrodex.receive_message");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        // An open private chat shows the message itself; otherwise it is notified.
        if (!Constants.sPrivate) {
            showNotification(context, message);
        }
    }

    private void showNotification(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MessageCentreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A fresh request code each time keeps FLAG_UPDATE_CURRENT from overwriting the intent of
        // an earlier notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Constants.sRequestCode++, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        int icon = context.getApplicationInfo().icon;
        // Falls back to a system chat icon when the application declares no icon, which reads as
        // 0.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(label)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification needs a channel; creating one that already exists
            // changes nothing.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        // A new id each time, so a message does not replace the previous notification.
        manager.notify(Constants.sMessageId++, builder.build());
    }
}
