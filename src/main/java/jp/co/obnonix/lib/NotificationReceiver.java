/*
 * Builds the notification from the extras that the reserving alarm put in the intent, then stores
 * the reservations again without this request code. On Android O and later it first creates the
 * channel named in the extras, because a notification there needs an existing channel. Tapping the
 * notification opens MightActivity through a PendingIntent keyed by the same request code.
 */
package jp.co.obnonix.lib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jp.co.obnonix.Might.MightActivity;
import jp.co.obnonix.Might.R;
import jp.co.obnonix.lib.io.PrivateStorageManager;

/**
 * Shows a local notification reserved by MightActivity.reserveLocalNotification when its alarm
 * fires, then drops its stored record.
 */
public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives 0, so the notification id and the removed rows then use code 0.
		int requestCode = intent.getIntExtra("REQUEST_CODE", 0);
		String channelId = intent.getStringExtra("CHANNEL_ID");

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(channelId,
					intent.getStringExtra("CHANNEL_NAME"), NotificationManager.IMPORTANCE_DEFAULT));
		}

		Intent open = new Intent(context, MightActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With requestCode as the PendingIntent's request code, each code keeps its own pending
		// intent, which FLAG_UPDATE_CURRENT updates instead of creating a second one.
		PendingIntent pending = PendingIntent.getActivity(context, requestCode, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.ic_push)
				.setContentTitle(intent.getStringExtra("TITLE"))
				.setContentText(intent.getStringExtra("MESSAGE"))
				.setAutoCancel(true)
				.setContentIntent(pending);
		// Notifying with the same id replaces an earlier notification of that code that is still
		// shown.
		manager.notify(requestCode, builder.build());

		// remove only computes the remaining rows and save writes them, so
		// getLocalNotificationReserveTime reads this code as empty afterwards, as
		// LocalNotificationTest checks.
		PrivateStorageManager.save(context, PrivateStorageManager.remove(context, requestCode));
	}
}
