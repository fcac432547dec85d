/*
 * Hosts the game's Android activity. It hands the native bridge and view to the base activity,
 * listens for Huawei push tokens through a receiver that only this app can reach, and offers entry
 * points for local notifications, push tokens, topics, crash logs, analytics events and
 * installed-package checks. Local notifications follow one path: reserveLocalNotification builds a
 * broadcast PendingIntent keyed by the request code, records the entry through
 * PrivateStorageManager and sets an alarm. cancelLocalNotification rebuilds the same PendingIntent
 * to cancel that alarm and rewrites the stored data, and getLocalNotificationReserveTime reads
 * that data back. The static methods read the shared static context, which onStart assigns.
 */
package jp.co.obnonix.Might;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.obnonix.ktgl.android.MediaPlayer;
import jp.co.obnonix.lib.NotificationReceiver;
import jp.co.obnonix.lib.io.PrivateStorageManager;

public class MightActivity extends KTBaseActivity {
	private final static String TAG = "Might.MightActivity";

	/** Createが呼ばれた時に呼び出し、Jniインスタンスを作成する */
	@Override
	public KTBaseJni createJni(Application app, KTBaseActivity activity, KTBaseView view) {
		Log.i(TAG, "createJni was called");
		return new MightJni(app, activity, view);
	}

	/** Createが呼ばれた時に呼び出し、Viewインスタンスを作成する */
	@Override
	public KTBaseView createView(Application app, KTBaseActivity activity, boolean sw, int format, int tmp) {
		Log.i(TAG, "createView was called");
		return new MightView(app, activity, sw, format, tmp);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i(TAG, "onStart was called");

		// Huawei PushKitの初期化
		hwUtil.requestHuaWeiInstanceId(this);

		// Assigned again on every start, so the static notification methods and the AppsFlyer
		// calls use the most recently started activity as their Context.
		MightActivity.setContext(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate was called");
		MediaPlayer.setLayout(this.layout());

		// Huawei PushKitのトークンを取得
        hwReceiver = new HuaWeiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(HUAWEI_ACTION);
        // On Android 13 and later the overload that takes flags is used to mark the receiver not
        // exported, so only broadcasts from this app deliver the token.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(hwReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(hwReceiver, filter);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the single registration in onCreate, so each create and destroy cycle registers
		// and unregisters exactly one receiver.
		unregisterReceiver(hwReceiver);
	}

	public void copyToClipBoard(String str){
		m_ClipboardManager.setText(str);
	}

	/**
	 * Static so the static methods can reach a Context without an activity reference; it is
	 * written by onStart through setContext.
	 */
	public static Context context;
	public static void setContext(Context c){
		context = c;
	}

	/** ローカル通知機能で使用する タイトル,メッセージ, リクエストコード, 時間(秒), チャンネルID, チャンネル名 **/
	public static void reserveLocalNotification(String title, String message, int requestCode, int time, String channelId, String channelName) {

		// The extras are the only data the alarm delivers to NotificationReceiver when it fires.
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra("MESSAGE", message);
		intent.putExtra("REQUEST_CODE", requestCode);
		intent.putExtra("TITLE",title);
		intent.putExtra("CHANNEL_ID", channelId);
		intent.putExtra("CHANNEL_NAME", channelName);

		PendingIntent pendingIntent;
		// Android 12 (S) and later require an explicit mutability flag. The request code also
		// serves as the PendingIntent request code, so scheduling the same code again matches the
		// earlier PendingIntent. FLAG_UPDATE_CURRENT then replaces its extras, and AlarmManager
		// replaces the earlier alarm instead of adding a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			pendingIntent = PendingIntent.getBroadcast(
					context, requestCode,
					intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(
					context, requestCode,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		Calendar currentCal = Calendar.getInstance();
		currentCal.setTimeInMillis(System.currentTimeMillis());
		// time is an offset in seconds from now; for example, 3600 requested at 12:00:00 gives a
		// trigger at 13:00:00, while zero or a negative value gives a time at or before now.
		currentCal.add(Calendar.SECOND, time);

		// The absolute trigger time in milliseconds is stored with the other values, so
		// getLocalNotificationReserveTime can report it without querying AlarmManager.
		String mNowData = PrivateStorageManager.remove(context,requestCode);
		PrivateStorageManager.add(context,
				mNowData,
				message,
				requestCode,
				title,
				channelId,
				channelName,
				currentCal.getTimeInMillis());

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Exactness differs by version. Before KitKat, set is exact. From KitKat, set may be
		// batched, so setExact is used. From Marshmallow, setExactAndAllowWhileIdle also fires
		// during Doze. RTC_WAKEUP uses wall-clock time and wakes the device.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					currentCal.getTimeInMillis(),
					pendingIntent);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP,
					currentCal.getTimeInMillis(),
					pendingIntent);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
					currentCal.getTimeInMillis(),
					pendingIntent);
		}
	}

	/**
	 * The Intent carries no extras, but PendingIntent matching ignores extras. With the same
	 * receiver class and request code it resolves to the PendingIntent used when scheduling, which
	 * is what AlarmManager.cancel needs.
	 */
	public static void cancelLocalNotification(int requestCode) {
		Intent intent = new Intent(context, NotificationReceiver.class);
		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			pendingIntent = PendingIntent.getBroadcast(
					context, requestCode,
					intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(
					context, requestCode,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		// The stored data is rewritten without this request code's entry, so the time query no
		// longer reports the cancelled alarm.
		String mNowData = PrivateStorageManager.remove(context,requestCode);
		PrivateStorageManager.save(context, mNowData);
	}

	/** ローカル通知機能が登録されている時刻を出力する */
	public static String getLocalNotificationReserveTime(int requestCode){
		// The stored text is rows joined by ":::row:::" and fields joined by ":::sep:::". Field 1
		// holds the request code as decimal text, and field 5 holds the trigger time in epoch
		// milliseconds.
		String data = PrivateStorageManager.read(context);
		long regTime = 0;
		String resultTime = "";
		// The empty string is also returned when no row matches or the stored time is not
		// positive.
		if(data.equals("")) return resultTime;
		String[] rows = data.split(":::row:::");
		// Every row is scanned, and a later matching row overwrites regTime, so the last match
		// wins.
		for(int row_i = 0; row_i < rows.length; ++row_i){
			String[] fields = rows[row_i].split(":::sep:::");
			Log.d("PrivateStorageManager","row: " + fields[1] + ", code: " +requestCode);
			if(fields[1].equals(Integer.toString(requestCode))) {
				regTime = Long.valueOf(fields[5]);
			}
		}
		if(regTime > 0){
			try{
				Date mDate = new Date(regTime);
				// Formatted as year-month-day and 24-hour time in the device's default time zone.
				SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				resultTime = mSimpleDateFormat.format(mDate);
			}
			catch (Exception e){
				Log.d("PrivateStorageManager","getLocalNotificationReserveTime Failed!" + "time:" + regTime);
			}
		}
		return resultTime;
	}

	public static Activity GetCurrentActivity(){ return m_activity; }

	/** ---------- Huawei PushKit ---------- **/
	private static final String HUAWEI_ACTION = "jp.co.obnonix.Might.huawei.action";
	/**
	 * Static, so a token stored by the receiver outlives activity recreation and stays readable
	 * through getHuaWeiInstanceId.
	 */
	private static final HwUtil hwUtil = new HwUtil();
	private HuaWeiBroadcastReceiver hwReceiver;

	/**
	 * Acts only on HUAWEI_ACTION; a missing or empty "hwToken" extra leaves any earlier token in
	 * place.
	 */
	public class HuaWeiBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 受信したActionが設定したものか判定
			if (HUAWEI_ACTION.equals(intent.getAction())) {
				// Tokenをbundleから取得
				String token = intent.getStringExtra("hwToken");
				// tokenが取得できていれば...
				if (!TextUtils.isEmpty(token)) {
					hwUtil.setToken(token);
				}
			}
		}
	}

	public String getHuaWeiInstanceId() {
		String hwToken = hwUtil.getToken();
		Log.i(TAG, "Get HuaWeiInstance token: " + hwToken);
		// Gives callers the empty string instead of null when no token is held.
		return hwToken != null ? hwToken : "";
	}

	/** ---------- Firebase FCM ---------- **/
	// トークン取得の完了を待ってから結果を返す
	public String getFirebaseInstanceId() throws InterruptedException {
		// A one-element array lets the listener write the token even though it can only capture
		// effectively final locals. The latch blocks the calling thread until the listener runs,
		// and a failed task leaves the empty string. Because addOnCompleteListener without an
		// executor delivers on the main thread, this method must not be called on the main thread,
		// or await never returns.
		final String[] FCMToken = {""};
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>(){
			@Override
			public void onComplete(Task<String> task) {
				if(task.isComplete() && task.isSuccessful()){
					FCMToken[0] = task.getResult();
				}
				countDownLatch.countDown();
			}
		});

		try {
			// An interrupt ends the wait early and returns whatever has been written, possibly
			// still the empty string.
			countDownLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.i(TAG,"Get FirebaseInstance token: "+FCMToken[0]);
		return FCMToken[0];
	}


	// トピック購読
	public void subscribeFirebaseTopic(String topic){
		// Returns at once; the outcome is only logged, so callers get no success signal.
		// Unsubscribing below behaves the same way.
		FirebaseMessaging.getInstance().subscribeToTopic(topic)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if(task.isSuccessful()){
							Log.i(TAG,"Subscribe Success");
						} else {
							Log.i(TAG,"Subscribe Faild");
						}
					}
				});
	}

	// トピックの購読解除
	public void unsubscribeFirebaseTopic(String topic){
		FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if(task.isSuccessful()){
							Log.i(TAG,"UnSubscribe Success");
						} else {
							Log.i(TAG,"UnSubscribe Faild");
						}
					}
				});
	}


	/** ---------- Crashlytics----------- **/
	// ユーザーIDをセット
	public void crashlyticsSetUserId(String userId) {
		// Both calls pass through to the Crashlytics singleton, and the id and log lines are
		// attached to later crash reports.
		FirebaseCrashlytics.getInstance().setUserId(userId);
	}

	// ログをセット
	public void crashlyticsSetLog(String log) {
		FirebaseCrashlytics.getInstance().log(log);
	}

	/** ---------- AppsFlyer ---------- **/
	public void TrackEventCustom(String eventName){
		Log.d(TAG,"TrackEventCustom,EventName:" + eventName);
		// Sends the same event name, with no parameters, to both AppsFlyer and Firebase Analytics.
		Map<String, Object> eventValue = new HashMap<>();
		// AppsFlyerイベント送信
		AppsFlyerLib.getInstance().logEvent(MightActivity.context.getApplicationContext(), eventName, eventValue);
		// FirebaseAnalyticsイベント送信
		Bundle eventValueFA = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent(eventName, eventValueFA);
	}

	public void TrackEventLevelUp(int level) {
		Log.d(TAG, "TrackEventLevelUp,Lv:" + level);
		Map<String, Object> eventValue = new HashMap<>();
		// AppsFlyerイベント送信
		eventValue.put("af_level", level);
		// af_level_achieved and af_level are AppsFlyer's predefined event and parameter names.
		// This event, like the tutorial event, goes to AppsFlyer only.
		AppsFlyerLib.getInstance().logEvent(MightActivity.context.getApplicationContext(), "af_level_achieved", eventValue);
	}

	public void TrackEventFinishTutorial(String name){
		Log.d(TAG,"TrackEventFinishTutorial,Name:" + name);
		Map<String, Object> eventValue = new HashMap<>();
		eventValue.put("af_success", true);
		eventValue.put("af_content", name);
		AppsFlyerLib.getInstance().logEvent(MightActivity.context.getApplicationContext(), "af_tutorial_completion", eventValue);
	}
	
	public void TrackEventPurchase(int revenue, String currency){
		Log.d(TAG,"TrackEventPurchase,Revenue:" + revenue + ",Currency:" + currency);
		Map<String, Object> eventValue = new HashMap<>();
		// AppsFlyerイベント送信
		eventValue.put("af_revenue", revenue);
		eventValue.put("af_currency", currency);
		AppsFlyerLib.getInstance().logEvent(MightActivity.context.getApplicationContext(), "af_purchase", eventValue);
		// FirebaseAnalyticsイベント送信
		Bundle eventValueFA = new Bundle();
		// The Firebase value parameter is a double, so the integer revenue is widened. For
		// example, 120 is sent as 120.0, while AppsFlyer receives the integer 120.
		eventValueFA.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
		eventValueFA.putString(FirebaseAnalytics.Param.CURRENCY, currency);
		FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.PURCHASE, eventValueFA);
	}

	/** ---------- FirebaseAnalytics ---------- **/
	public void TrackScreen(String screenName){
		Log.d(TAG,"TrackScreen,Name:" + screenName);
		Bundle bundle = new Bundle();
		// The same string is used for both screen name and screen class.
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName);
		FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}

	// スマートフォンにアプリがインストールされているか確認
	public static boolean GB_Check(String package_name){
		// getInstalledPackages(0) lists only the packages visible to this app. From Android 11,
		// package-visibility rules can hide installed apps, and the check then returns false for
		// them.
		List<PackageInfo> apps = GetCurrentActivity().getPackageManager().getInstalledPackages(0);
		boolean find_app = false;

		if (apps == null){
			return false;
		}

		// The match is an exact, case-sensitive compare, and the loop stops at the first hit; an
		// empty list gives false.
		for (PackageInfo app : apps) {
			if(app.packageName.equals(package_name)) {
				find_app = true;
				break;
			}
		}
		return find_app;
	}
}
