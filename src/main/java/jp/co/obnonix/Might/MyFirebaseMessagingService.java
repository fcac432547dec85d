/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification. It takes the
 * title and body from the message's notification part and falls back to the app name for a missing
 * title. It builds a one-shot PendingIntent that opens MightActivity, creates the default channel
 * on Android 8 and later, and posts the result.
 */
package jp.co.obnonix.Might;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Every message is posted under this one id, so a new message replaces the shown notification
     * instead of stacking beside it.
     */
    private static final int NOTIFICATION_ID = 0;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // フォアグラウンド状態でRemoteMessageを受信した際の処理追加
        // A data-only push has no notification part, and is shown under the app name.
        RemoteMessage.Notification notification = message.getNotification();
        String title = notification != null ? notification.getTitle() : null;
        String text = notification != null ? notification.getBody() : null;

        // 通知タイトルがない場合、アプリ名をタイトルとして通知
        if(title == null || title.isEmpty()){
            title = getString(R.string.app_name);
        }
        //通知をタップしたらアプリを開く
        Intent intent = new Intent(this, MightActivity.class); //開きたいActivity
        // CLEAR_TOP closes any activities above an existing MightActivity in the task, instead of
        // piling another copy on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending;
        // Android 12 and later require an explicit mutability flag. FLAG_ONE_SHOT lets the
        // PendingIntent be sent only once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        } else {
            pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        final String defaultChannelId = getString(R.string.default_notification_channel_id);
        final String defaultChannelName = getString(R.string.default_notification_channel_name);

        // On Android 8 and later the channel's sound applies and the builder's setSound is
        // ignored; it takes effect only on older versions.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Android O以降のバージョンはチャンネルIDを指定する必要がある
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, defaultChannelId)
                .setSmallIcon(R.drawable.ic_push)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pending);


        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Re-creating a channel with the same id and values does nothing, so doing it on every
        // message is fine. It must happen before notify, because Android 8 and later do not show a
        // notification posted to a channel that does not exist.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(defaultChannelId, defaultChannelName, importance);
            notificationManager.createNotificationChannel(channel);
        }

        // 通知発行
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

}
