/*
 * Handles Firebase Cloud Messaging callbacks for the app. onMessageReceived logs the sender and
 * any data payload, and when the message carries a notification part it posts a status-bar
 * notification titled with the app name and showing that body. The deleted, sent and send-error
 * callbacks only defer to the base class. Tapping the posted notification opens IHEXActivity and
 * removes the notification.
 */
package com.quamenix.projectafk;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velverel.game.IHEXActivity;
import com.velverel.plugin.PluginUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMMessagingService extends FirebaseMessagingService {

    private final static String TAG = "FCMMessagingService";

    /**
     * Read once when the service object is constructed, so it holds null if PluginUtils.onCreate
     * has not yet stored the main activity.
     */
    private Activity mContext = PluginUtils.getInstance().getMainActivity();

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Log data to Logcat
        Log.d(TAG, "收到推送 From: " + remoteMessage.getFrom());

        //判断是否包含数据消息
        if (remoteMessage.getData().size() > 0) {

            Log.d(TAG, "收到推送 Message data payload: " + remoteMessage.getData());

        }
        //判断是否包含通知消息
        if (remoteMessage.getNotification() != null) {

            // Only the notification part leads to a visible notification; a data-only message is
            // logged above and nothing else happens.
            Log.d(TAG, "收到通知 Message Notification Body: " + remoteMessage.getNotification().getBody());
            //触发通知栏
            notification(this, getApplicationContext().getResources().getString(R.string.app_name), remoteMessage.getNotification().getBody());

        }

    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    private void notification(Context iContext, String iTitle, String iMessage) {
        NotificationManager mNotificationManager = (NotificationManager) iContext.getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this,IHEXActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and its extras are replaced, so repeated pushes all open the same activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "-1")
                .setTicker(iTitle) //通知内容
                .setSmallIcon(R.mipmap.notify_icon) //Android5.0后只取alpha值
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground))
                .setContentTitle(iTitle) //通知标题
                .setAutoCancel(true) //设置是否点击后就移除通知
                .setContentText(iMessage) //通知信息
                .setWhen(System.currentTimeMillis()) //通知时间
                .setVibrate(new long[]{500,500,500,500,500}); //设置震动

        //添加默认的设置铃声、震动、闪光等
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mBuilder.setContentIntent(pendingIntent); //设置通知点击事件监听

        // getSystemService may return null, in which case the message is silently not shown.
        if (mNotificationManager != null) {
            // The fixed notification id 0 means each new push replaces the one still shown instead
            // of stacking a second entry.
            mNotificationManager.notify(0, mBuilder.build());
        }
    }

}
