/*
 * Checks the static Native bridge under Robolectric. Before each test, the launcher intent for
 * com.renvavo is resolved and its activity is taken through setup, so every test starts with a
 * created, resumed activity; the first test checks that it ends up as UnityPlayer.currentActivity.
 * Each test then calls Native and reads the effect back from Robolectric shadows of the alarm,
 * notification, toast, account, package and settings services, or from the activities the launched
 * activity asked to start. The helper shared unpacks and checks the chooser that both share
 * methods start.
 */
package com.renvavo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;
import com.unity3d.player.UnityPlayer;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {
	private Intent launch;
	private Activity activity;

	@Before
	public void launch() {
		// Resolves the activity the manifest marks as launcher, so the test follows the manifest
		// instead of naming the class.
		launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.renvavo");
		activity = Robolectric.buildActivity(RenvaVoActivity.class, launch).setup().get();
	}

	@Test
	public void launcherActivityBecomesCurrentActivity() {
		assertEquals(RenvaVoActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(22, activity.getApplicationInfo().targetSdkVersion);
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void registerSchedulerReplacesItsAlarm() {
		AlarmManager alarms = activity.getSystemService(AlarmManager.class);
		Native.RegisterScheduler();
		// Kept so that, after the second registration, the test can check that this first alarm's
		// PendingIntent was cancelled.
		ScheduledAlarm first = shadowOf(alarms).getNextScheduledAlarm();
		Native.RegisterScheduler();
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		// Two registrations leave one alarm, so the second replaced the first rather than adding
		// to it.
		assertEquals(1, scheduled.size());
		ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		// 7200 seconds (two hours), that is 7,200,000 ms between repeats.
		assertEquals(7200L * 1000L, alarm.interval);
		// Robolectric's clock only moves when the looper is idled for time, so this equality means
		// the first trigger is set for now.
		assertEquals(SystemClock.elapsedRealtime(), alarm.triggerAtTime);
		assertTrue(shadowOf(first.operation).isCanceled());
		assertFalse(shadowOf(alarm.operation).isCanceled());
		assertEquals(12345, shadowOf(alarm.operation).getRequestCode());
		assertEquals(RenvaVoActivity.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void getLanguageGivesTheDefaultLocale() {
		Locale.setDefault(Locale.FRANCE);
		assertEquals("fr", Native.GetLanguage());
	}

	@Test
	public void toastShowsTheMessage() {
		Native.Toast("Hello");
		// Runs what is queued on the main looper, so a toast posted there is shown before its text
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void notificationAlertPostsOneNotification() {
		Native.NotificationAlert();
		// A second call still leaves one notification, under id 100, with number 1, so the post
		// replaces rather than stacks or counts.
		Native.NotificationAlert();
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(manager).size());
		Notification n = shadowOf(manager).getNotification(100);
		assertEquals("New Message", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("You've received new message.", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("New Message Alert!", n.tickerText);
		assertEquals(1, n.number);
		assertNotNull(n.getSmallIcon());
	}

	/**
	 * Consumes the next activity start, checks it is a chooser titled title wrapping an image/png
	 * ACTION_SEND, and returns the inner intent. Calls must match the share calls one for one and
	 * in order.
	 */
	private Intent shared(String title) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertEquals(Uri.parse("file:///sdcard/a.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(title, share.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("Subject", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", share.getStringExtra(Intent.EXTRA_TEXT));
		return share;
	}

	@Test
	public void shareImageFromFileOpensAChooser() {
		Native.ShareImageFromFile("/sdcard/a.png", "Share", "Subject", "Text");
		// A null package leaves the share open to any app the chooser lists.
		assertNull(shared("Share").getPackage());
	}

	@Test
	public void appInstallAndShareToAppFollowTheInstalledPackages() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.other";
		// Only com.other is made known to the package manager, so com.missing stays not installed.
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertTrue(Native.GetAppInstallFromPackage("com.other"));
		assertFalse(Native.GetAppInstallFromPackage("com.missing"));
		Native.ShareImageFromFileToApp("/sdcard/a.png", "To app", "Subject", "Text", "com.other");
		assertEquals("com.other", shared("To app").getPackage());
		Native.ShareImageFromFileToApp("/sdcard/a.png", "To app", "Subject", "Text", "com.missing");
		// When the target package is missing, the share falls back to an untargeted chooser
		// instead of failing.
		assertNull(shared("To app").getPackage());
	}

	@Test
	public void getAccountGivesTheLastAccount() {
		// With no accounts, the result is the empty JSON object.
		assertEquals("{}", Native.GetAccount());
		AccountManager manager = AccountManager.get(activity);
		shadowOf(manager).addAccount(new Account("first@x.org", "com.first"));
		shadowOf(manager).addAccount(new Account("last@x.org", "com.last"));
		// Of two accounts, the one added last is reported, as JSON with name and type.
		assertEquals("{\"name\":\"last@x.org\",\"type\":\"com.last\"}", Native.GetAccount());
	}

	@Test
	public void getDeviceIdReadsAndroidId() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1c3");
		assertEquals("d3v1c3", Native.GetDeviceID());
	}
}
