/*
 * Resolves the launcher activity by class name from the manifest, so renaming it needs no change
 * here, and runs it to resumed. For each -Dcalls entry it looks for a public static method of
 * Native with that name and argument count, falling back to a public instance method of the
 * current activity's class. It invokes the method with the raw strings and lets one second of
 * main-looper time pass. It then prints the result and device state through show.
 */
package com.renvavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import com.unity3d.player.UnityPlayer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game's part: starts the launcher activity as Android does, then makes the calls of
 * -Dcalls ("Name arg,arg;Name ...") as the game's scripts do through Unity, and prints what the
 * device shows after each. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	/**
	 * Kept across calls, so show prints the last started intent again after later calls that start
	 * nothing.
	 */
	private Intent started;

	@Test
	public void run() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.renvavo");
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup();
		// With no -Dcalls the split gives one empty entry, which finds no method and prints as
		// "unknown call: ". "Toast Hi;GetLanguage" gives two calls.
		for (String call : System.getProperty("calls", "").split(";")) {
			// Splits at the first space only: "ShareImageFromFile /a.png,Share,S,T" gives a name
			// and one argument string.
			String[] parts = call.trim().split(" ", 2);
			// Arguments are always Strings split on commas, so an argument cannot contain a comma,
			// and trailing empty pieces are dropped ("a,," gives one argument).
			Object[] args = parts.length > 1 ? parts[1].split(",") : new Object[0];
			// Read on every call, so a call that changes currentActivity affects the next lookup.
			Activity activity = UnityPlayer.currentActivity;
			// Native is tried first, so an activity method with the same name and arity is reached
			// only when Native has none.
			Method method = find(Native.class, parts[0], args.length, true);
			if (method == null) {
				method = find(activity.getClass(), parts[0], args.length, false);
			}
			if (method == null) {
				System.out.println("unknown call: " + call);
				continue;
			}
			// For a static Native method the activity receiver is ignored by reflection.
			Object result = method.invoke(activity, args);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			System.out.println(call + (method.getReturnType() == void.class ? "" : " -> " + result));
			show(activity);
		}
	}

	/**
	 * Takes the first public method, inherited ones included, matching name, arity and staticness.
	 * getMethods has no fixed order, so among same-arity overloads the choice is not fixed.
	 */
	private static Method find(Class<?> type, String name, int arity, boolean isStatic) {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == arity
					&& Modifier.isStatic(method.getModifiers()) == isStatic) {
				return method;
			}
		}
		return null;
	}

	private void show(Activity activity) {
		// Shows the latest toast ever shown, so an earlier toast repeats after calls that show
		// none. It is null before any toast.
		System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		// Drains the queue of started activities, keeping only the last.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
			started = next;
		}
		if (started != null) {
			System.out.println("  started: " + started + " " + started.getExtras());
			// For a chooser, EXTRA_INTENT holds the wrapped share intent.
			Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
			if (shared != null) {
				System.out.println("  shared: " + shared + " " + shared.getExtras());
			}
		}
		for (StatusBarNotification posted : activity.getSystemService(NotificationManager.class)
				.getActiveNotifications()) {
			Notification n = posted.getNotification();
			System.out.println("  notification " + posted.getId() + ": "
					+ n.extras.get(Notification.EXTRA_TITLE) + " / "
					+ n.extras.get(Notification.EXTRA_TEXT) + " / " + n.tickerText
					+ " / number " + n.number + " / icon " + n.getSmallIcon());
		}
		for (ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class))
				.getScheduledAlarms()) {
			System.out.println("  alarm: type " + alarm.type + " every " + alarm.interval
					+ " ms opens " + shadowOf(alarm.operation).getSavedIntent().getComponent());
		}
		// Printed in hex: with every immersive flag set this reads 0x1706, and 0x0 when the bars
		// show.
		System.out.println("  system UI flags: 0x" + Integer.toHexString(
				activity.getWindow().getDecorView().getSystemUiVisibility())
				+ ", finishing: " + activity.isFinishing());
	}
}
