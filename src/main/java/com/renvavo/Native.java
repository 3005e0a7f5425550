/*
 * Static helpers that act on the Unity player's current activity, which every method except
 * GetLanguage reads at call time. They schedule a repeating relaunch alarm, post a notification or
 * toast, open a share chooser for a PNG file, and report the locale language, installed packages,
 * accounts and Android ID. Both share methods build their intent in MakeShareIntent, and the
 * targeted one first asks GetAppInstallFromPackage whether to pin a package. GetAccount falls back
 * to Toast when building its JSON fails.
 */
package com.renvavo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Native {
	/***************************************************************
	 *  RegisterScheduler
	 */
	public static void RegisterScheduler() {
		Activity activity = UnityPlayer.currentActivity;
		Intent intent = new Intent(activity, RenvaVoActivity.class);
		// Request code 12345 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
		// intent, so after a repeated call only the newest alarm can reopen RenvaVoActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(activity,
				12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmmanager = (AlarmManager) activity
				.getSystemService(Activity.ALARM_SERVICE);
		// The interval is in milliseconds, so 7200L * 1000L repeats every two hours.
		// ELAPSED_REALTIME counts from boot and does not wake a sleeping device. The first alarm
		// is due immediately.
		alarmmanager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), 7200L * 1000L,
				pendingIntent);
	}

	/***************************************************************
	 *  GetLanguage()
	 */
	public static String GetLanguage() {
		// Gives only the language part of the default locale, for example "en" for en_US.
		return Locale.getDefault().getLanguage();
	}

	/***************************************************************
	 *  Toast
	 */
	public static void Toast(final String message) {
		final Activity activity = UnityPlayer.currentActivity;
		// runOnUiThread runs at once when already on the UI thread and posts there otherwise, so
		// the toast can be requested from any thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/***************************************************************
	 *  NotificationAlert
	 */
	public static void NotificationAlert() {
        Activity activity = UnityPlayer.currentActivity;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity);
		mBuilder.setSmallIcon(android.R.drawable.stat_notify_chat);
		mBuilder.setContentTitle("New Message");
		mBuilder.setContentText("You've received new message.");
		mBuilder.setTicker("New Message Alert!");
		mBuilder.setNumber(1);

		NotificationManager notificationmanager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 100 makes each call replace the previous notification instead of adding
		// another.
		notificationmanager.notify(100, mBuilder.build());
	}

	/***************************************************************
	 *  ShareImageFromFile
	 */
	private static Intent MakeShareIntent(String imagePath, String chooseTitle,
			String shareSubject, String shareTextHeader) {
		Uri uri = Uri.parse("file://" + imagePath);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// The MIME type is always image/png, whatever the file holds.
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// Both callers also pass chooseTitle as the chooser's own title.
		shareIntent.putExtra(Intent.EXTRA_TITLE, chooseTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextHeader);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		return shareIntent;
	}

	public static void ShareImageFromFile(String imagePath, String chooseTitle,
			String shareSubject, String shareTextHeader) {
		Intent shareIntent = MakeShareIntent(
				imagePath, chooseTitle, shareSubject, shareTextHeader);
		Activity activity = UnityPlayer.currentActivity;
		activity.startActivity(Intent.createChooser(shareIntent, chooseTitle));
	}

	/***************************************************************
	 *  GetAppInstallFromPackage
	 */
	public static boolean GetAppInstallFromPackage(String packageName) {
		boolean hasPackage = true;
		Activity activity = UnityPlayer.currentActivity;
		PackageManager packageManager = activity.getPackageManager();
		try {
		    // Only existence matters: the returned info is discarded, and a missing package throws
		    // NameNotFoundException, which makes the result false.
		    packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			hasPackage = false;
		}
		return hasPackage;
	}

	/***************************************************************
	 *  ShareImageFromFileToApp
	 */
	public static void ShareImageFromFileToApp(String imagePath, String chooseTitle,
			String shareSubject, String shareTextHeader, String packageName) {
		Intent shareIntent = MakeShareIntent(
				imagePath, chooseTitle, shareSubject, shareTextHeader);
		// A missing package leaves the intent unpinned, so the chooser offers every app that
		// accepts the share. An installed one limits the chooser to that package's targets.
		if(GetAppInstallFromPackage(packageName))
		    shareIntent.setPackage(packageName);

		Activity activity = UnityPlayer.currentActivity;
		activity.startActivity(Intent.createChooser(shareIntent, chooseTitle));
	}

	/***************************************************************
	 *  GetAccount()
	 *  requires the GET_ACCOUNTS permission
	 */
	public static String GetAccount() {
		Activity activity = UnityPlayer.currentActivity;
		JSONObject json_obj = new JSONObject();

		AccountManager manager = AccountManager.get(activity);
		if (manager != null) {
			try {
			    Account[] accounts = manager.getAccounts();
			    // Each pass overwrites the same two keys, so the result holds only the last
			    // account's name and type, and is "{}" when there are no accounts.
			    for (Account account : accounts) {
		            json_obj.put("name", account.name);
		            json_obj.put("type", account.type);
			    }
			} catch(JSONException ex) {
    			// A failed put shows the exception text as a toast, and the method still returns
    			// whatever was built.
    			Native.Toast(ex.toString());
			}
		}
		return json_obj.toString();
	}
	
	/***************************************************************
	 *  GetDeviceID()
	 */
	public static String GetDeviceID() {
		Activity activity = UnityPlayer.currentActivity;
		// Returns the ANDROID_ID value from secure settings.
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
