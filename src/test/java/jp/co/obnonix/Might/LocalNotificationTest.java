/*
 * Checks local notifications from reservation to display. Reserving through MightActivity sets an
 * RTC_WAKEUP alarm and stores a row through PrivateStorageManager, and
 * getLocalNotificationReserveTime reads the time back as yyyy-MM-dd HH:mm:ss. Firing the alarm
 * shows the notification and drops the row, and cancelling drops both. Host.alarms advances time
 * in seconds, so calling it with 30 and then 31 passes a 60-second trigger.
 */
package jp.co.obnonix.Might;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import jp.co.obnonix.lib.io.PrivateStorageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.engine.Host;

public class LocalNotificationTest extends GameTest {
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    @Test
    public void reservedAlarmFiresTheNotification() throws Throwable {
        long now = ShadowSystem.currentTimeMillis();
        // Arguments are title, message, request code 7, delay of 60 s, then channel id and channel
        // name; quoted text stays one argument.
        play("MightActivity.reserveLocalNotification Stamina \"Stamina is full\" 7 60 stamina Stamina");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The trigger is now plus 60000 ms, within 1000 ms.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The stored time formats to the same second as the alarm.
        assertEquals(format(alarm.getTriggerAtMs()), play("MightActivity.getLocalNotificationReserveTime 7"));

        assertEquals("notifications []", Host.alarms(30));
        assertEquals("notifications [Stamina: Stamina is full]", Host.alarms(31));
        // After firing, the row of code 7 is gone, so its time reads as "".
        assertEquals("", play("MightActivity.getLocalNotificationReserveTime 7"));
    }

    @Test
    public void cancelDropsAlarmAndRecord() throws Throwable {
        play("MightActivity.reserveLocalNotification Login \"Come back\" 8 3600 login Login");
        play("MightActivity.cancelLocalNotification 8");
        // Cancelling removes the alarm, so nothing is left scheduled.
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals("", play("MightActivity.getLocalNotificationReserveTime 8"));
        // No notification is shown once the hour has passed.
        assertEquals("notifications []", Host.alarms(3601));
    }

    @Test
    public void reserveTimeOfReservedCode() throws Throwable {
        assertEquals("", play("MightActivity.getLocalNotificationReserveTime 9"));
        play("MightActivity.reserveLocalNotification A a 9 120 c C");
        play("MightActivity.reserveLocalNotification B b 10 60 c C");
        // Code 9's time is found among two rows; a code never reserved gives "".
        assertEquals(format(ShadowSystem.currentTimeMillis() + 120000), play("MightActivity.getLocalNotificationReserveTime 9"));
        assertEquals("", play("MightActivity.getLocalNotificationReserveTime 11"));
    }

    @Test
    public void reservingACodeAgainKeepsOneRowWithTheLaterTime() throws Throwable {
        play("MightActivity.reserveLocalNotification A a 9 60 c C");
        play("MightActivity.reserveLocalNotification A2 a2 9 600 c C");
        String[] rows = PrivateStorageManager.read(activity).split(":::row:::");
        assertEquals(1, rows.length);
        // Reserving code 9 again leaves one row whose field 5, the trigger time, comes from the
        // later 600 s delay, and one alarm.
        assertEquals(String.valueOf(ShadowSystem.currentTimeMillis() + 600000), rows[0].split(":::sep:::")[5]);
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}
