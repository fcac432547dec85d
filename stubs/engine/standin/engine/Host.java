/*
 * Stand-in for what the Android host does and the engine cannot: activity results, pushes, a new
 * push token, due alarms. Also plays one script line as the engine would call it.
 */
package standin.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.obnonix.Might.HuaWeiMessagingService;
import jp.co.obnonix.Might.MightActivity;
import jp.co.obnonix.Might.MyFirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Each helper delivers one host event through Robolectric shadows, idles the main looper so posted
 * work runs, and reports the notifications shown; play splits a line into words, finds the method
 * by name and word count, converts the words and invokes it.
 */
public class Host {
    /**
     * A word is a double-quoted string, where a backslash escapes the next character, or a run of
     * non-spaces; a "b c" d gives a, b c and d.
     */
    private static final Pattern TOKEN = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|(\\S+)");

    /** The running game. */
    public static MightActivity activity;

    /** Delivers an activity result, extras given as key=value (a whole number as an int). */
    public static String result(int requestCode, int resultCode, String... extras) {
        Intent data = new Intent();
        for (String extra : extras) {
            String[] kv = extra.split("=", 2);
            // One to nine digits, optionally negative, always fit an int; longer numbers stay
            // strings.
            if (kv[1].matches("-?\\d{1,9}")) {
                data.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else {
                data.putExtra(kv[0], kv[1]);
            }
        }
        shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
        idle();
        return notifications();
    }

    /** Runs the screen the game last started for a result, and delivers what it answers. */
    public static String screen() throws ClassNotFoundException {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return "no screen";
        }
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        int code = shadowOf(screen).getResultCode();
        shadowOf(activity).callOnActivityResult(started.requestCode, code, shadowOf(screen).getResultIntent());
        idle();
        return type.getSimpleName() + " answered " + code;
    }

    public static String firebasePush(String title, String body) {
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(title, body));
        return notifications();
    }

    public static String huaweiPush(String title, String body) {
        Robolectric.setupService(HuaWeiMessagingService.class)
                .onMessageReceived(new com.huawei.hms.push.RemoteMessage(title, body));
        return notifications();
    }

    public static String huaweiToken(String token) {
        Robolectric.setupService(HuaWeiMessagingService.class).onNewToken(token, new Bundle());
        idle();
        return token;
    }

    /** Moves the clock on by the given seconds, then fires the alarms that are due. */
    public static String alarms(int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= ShadowSystem.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        idle();
        return notifications();
    }

    /** The notifications posted, as "title: text". */
    public static String notifications() {
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return "notifications " + shown;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays one line: "Class.method args" calls a public static method of a jp.co.obnonix class (a
     * simple name means jp.co.obnonix.Might) or of Host; "activity.method args" calls a public
     * method of the running activity. The game's methods run on an engine thread while the main
     * looper is idled until they return.
     */
    public static Object play(String line) throws Throwable {
        List<String> words = new ArrayList<>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1).replace("\\\"", "\"") : m.group(2));
        }
        String target = words.get(0);
        int dot = target.lastIndexOf('.');
        String owner = target.substring(0, dot);
        Class<?> type = owner.equals("activity") ? MightActivity.class
                : owner.equals("Host") ? Host.class
                : Class.forName(owner.contains(".") ? owner : "jp.co.obnonix.Might." + owner);
        if (type != Host.class && !type.getName().startsWith("jp.co.obnonix.")) {
            throw new IllegalArgumentException("not a game class: " + owner);
        }
        Method method = find(type, target.substring(dot + 1), words.size() - 1, !owner.equals("activity"));
        Object[] args = convert(method, words.subList(1, words.size()));
        Object self = owner.equals("activity") ? activity : null;
        if (type == Host.class) {
            return method.invoke(null, args);
        }
        Object[] answer = new Object[1];
        Throwable[] failure = new Throwable[1];
        Thread engine = new Thread(() -> {
            try {
                answer[0] = method.invoke(self, args);
            } catch (Throwable t) {
                failure[0] = t.getCause() != null ? t.getCause() : t;
            }
        }, "engine");
        engine.start();
        // The main looper is idled every 5 ms while the engine thread runs, so work the game posts
        // there and waits for can finish.
        while (engine.isAlive()) {
            idle();
            engine.join(5);
        }
        idle();
        if (failure[0] != null) {
            throw failure[0];
        }
        return answer[0];
    }

    private static Method find(Class<?> type, String name, int count, boolean isStatic) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            // A varargs method takes any count from its parameter count minus one upward.
            boolean varargs = method.isVarArgs() && count >= method.getParameterCount() - 1;
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) == isStatic
                    && (method.getParameterCount() == count || varargs)) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + count + " arguments");
    }

    private static Object[] convert(Method method, List<String> words) {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (method.isVarArgs() && i == types.length - 1) {
                args[i] = words.subList(i, words.size()).toArray(new String[0]);
            } else if (types[i] == int.class) {
                args[i] = Integer.parseInt(words.get(i));
            } else if (types[i] == long.class) {
                args[i] = Long.parseLong(words.get(i));
            } else if (types[i] == boolean.class) {
                args[i] = Boolean.parseBoolean(words.get(i));
            } else if (types[i] == String[].class) {
                args[i] = words.get(i).isEmpty() ? new String[0] : words.get(i).split(",");
            } else {
                args[i] = words.get(i);
            }
        }
        return args;
    }
}
