/*
 * Receives HMS push events for the app. A new token is sent as a broadcast limited to this app's
 * package, and each received message becomes a system notification that opens MightActivity when
 * tapped. The message-sent and send-error callbacks do nothing.
 */
package jp.co.obnonix.Might;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HuaWeiMessagingService extends HmsMessageService {
    private static final String TAG = "ktasdk.HuaWeiMsg";
    /**
     * A receiver in this app must register for this action and read the token from the "hwToken"
     * extra. Empty tokens are never broadcast.
     */
    private static final String HUAWEI_ACTION = "jp.co.obnonix.Might.huawei.action";
    /**
     * Every notification uses this same ID, so each new one replaces the one shown before it.
     */
    private static final int NOTIFICATION_ID = 0;

    @Override
    public void onNewToken(String token, Bundle bundle) {
        // Calls the one-argument super method and ignores the Bundle.
        super.onNewToken(token);

        Log.i(TAG, "receive token");
        if (!TextUtils.isEmpty(token)) {
            Intent intent = new Intent();
            intent.setAction(HUAWEI_ACTION);
            intent.putExtra("hwToken", token);
            // Only this app's receivers may read the token.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    @Override
    public void onMessageSent(String msgId) {

    }

    @Override
    public void onSendError(String msgId, Exception e) {

    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "onMessageReceived is called");
        // Getting message entity
        if (remoteMessage == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }

        // Receiving notification message
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A message without a notification part gives a null title and body; the title then falls
        // back to the app name, and the body stays null.
        String title = notification != null ? notification.getTitle() : null;
        String body = notification != null ? notification.getBody() : null;

        if (title == null || title.isEmpty()) {
            title = getString(R.string.app_name);
        }
        Intent intent = new Intent(this, MightActivity.class);
        // CLEAR_TOP brings a running MightActivity to the front and closes any activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        //-31 and over
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_push)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0 (API 26). The channel is created on every message,
        // and repeating the call with the same ID keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Posts the built notification under the single fixed ID.
        notificationManager.notify(NOTIFICATION_ID /* ID of notification */, builder.build());
    }
}
