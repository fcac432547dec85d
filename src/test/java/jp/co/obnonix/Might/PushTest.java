/*
 * Checks the push and analytics side of the activity under Robolectric. It covers Huawei and
 * Firebase tokens, topic subscriptions, and the notifications built from Firebase and Huawei
 * messages. It also covers the user id, log lines and events handed to Crashlytics, AppsFlyer and
 * Firebase Analytics. Notifications are read back from the shadow NotificationManager, and each
 * SDK's effect is read from the log lines recorded under its tag.
 */
package jp.co.obnonix.Might;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.aaid.HmsInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import standin.engine.Host;

public class PushTest extends GameTest {
    /**
     * Returns only the message texts, in the order the shadow log recorded them for the tag, so a
     * test can compare whole lists.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Returns the most recently posted notification, or null when none was posted; the
     * null-message test depends on that null.
     */
    private Notification shown() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void huaweiTokenComesOnStartThenFromTheService() throws Throwable {
        // The activity's token comes in asynchronously, so this polls up to 500 times at 10 ms,
        // about five seconds; the assert after the loop fails if the token never matches.
        String installation = HmsInstanceId.getInstance(activity).getToken("106000000", "HCM");
        for (int i = 0; i < 500 && !installation.equals(activity.getHuaWeiInstanceId()); i++) {
            Thread.sleep(10);
        }
        assertEquals(installation, activity.getHuaWeiInstanceId());
        // A token delivered by the service replaces the stored one, and the last broadcast sent
        // must be addressed to the game's own package.
        Host.huaweiToken("token-2");
        assertEquals("token-2", play("activity.getHuaWeiInstanceId"));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(activity.getPackageName(), sent.get(sent.size() - 1).getPackage());
        // An empty token from the service must leave the previous token, "token-2", in place.
        Host.huaweiToken("");
        assertEquals("token-2", play("activity.getHuaWeiInstanceId"));
    }

    @Test
    public void firebaseTokenOffTheMainThread() throws Throwable {
        // The token must be non-empty and must be the same on a second request.
        Object token = play("activity.getFirebaseInstanceId");
        assertNotEquals("", token);
        assertEquals(token, play("activity.getFirebaseInstanceId"));
    }

    @Test
    public void firebaseTopicsLogSuccessAndFailure() throws Throwable {
        play("activity.subscribeFirebaseTopic news");
        play("activity.unsubscribeFirebaseTopic news");
        // The quoted topic contains spaces and is expected to fail, which gives the third log
        // line, spelled exactly as logged. Only messages containing "ubscribe" are compared, so
        // other lines under the tag do not matter.
        play("activity.subscribeFirebaseTopic \"not a topic\"");
        assertEquals(List.of("Subscribe Success", "UnSubscribe Success", "Subscribe Faild"),
                logs("Might.MightActivity").stream().filter(m -> m.contains("ubscribe")).collect(Collectors.toList()));
    }

    @Test
    public void firebasePushIsShownAndOpensTheGame() {
        Host.firebasePush("Event", "It began");
        Notification n = shown();
        assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It began", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification must use the default channel id from the resources, and its content
        // intent must start MightActivity.
        assertEquals(activity.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals(MightActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void huaweiPushIsShownUnderAppNameWithoutTitle() {
        // An empty title falls back to the application name, "Might", and the body text is kept.
        Host.huaweiPush("", "Stamina is full");
        assertEquals("Might", shown().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stamina is full", shown().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void huaweiNullMessageIsIgnored() {
        // A null message must post nothing, so shown() stays null.
        Robolectric.setupService(HuaWeiMessagingService.class).onMessageReceived(null);
        assertEquals(null, shown());
    }

    @Test
    public void dataOnlyPushesAreShownUnderAppName() {
        // Messages built with no title or body must still post a notification, titled with the
        // application name, for both services.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new com.google.firebase.messaging.RemoteMessage());
        assertEquals("Might", shown().extras.getString(Notification.EXTRA_TITLE));
        Robolectric.setupService(HuaWeiMessagingService.class).onMessageReceived(new com.huawei.hms.push.RemoteMessage());
        assertEquals("Might", shown().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void crashlyticsGetsUserIdAndLog() throws Throwable {
        play("activity.crashlyticsSetUserId player-1");
        play("activity.crashlyticsSetLog \"entered town\"");
        // Both Crashlytics calls are checked through the lines logged under the Crashlytics tag,
        // in call order.
        assertEquals(List.of("setUserId player-1", "log entered town"), logs("Crashlytics"));
    }

    @Test
    public void eventsReachAppsFlyerAndFirebase() throws Throwable {
        play("activity.TrackEventCustom gacha");
        play("activity.TrackEventLevelUp 12");
        play("activity.TrackEventFinishTutorial intro");
        play("activity.TrackEventPurchase 480 JPY");
        play("activity.TrackScreen town");
        List<String> appsFlyer = logs("AppsFlyer");
        // Each AppsFlyer line holds the event name and its value map. A custom event carries an
        // empty map, and a level-up carries the level under af_level. The tutorial and purchase
        // maps are matched by regex, since they may hold further keys.
        assertEquals("logEvent gacha {}", appsFlyer.get(0));
        assertEquals("logEvent af_level_achieved {af_level=12}", appsFlyer.get(1));
        assertTrue(appsFlyer.get(2).matches("logEvent af_tutorial_completion \\{.*af_content=intro.*}"));
        assertTrue(appsFlyer.get(3).matches("logEvent af_purchase \\{.*af_revenue=480.*}"));
        // In the FA log the purchase follows the custom event directly, so the level-up and
        // tutorial events must log nothing there. The purchase value is a double, 480.0, logged
        // together with the currency.
        List<String> firebase = logs("FA");
        assertEquals("logEvent gacha", firebase.get(0));
        assertTrue(firebase.get(1).matches("logEvent purchase .*value=480.0.*") && firebase.get(1).contains("currency=JPY"));
        assertTrue(firebase.get(2).matches("logEvent screen_view .*screen_name=town.*"));
    }
}
