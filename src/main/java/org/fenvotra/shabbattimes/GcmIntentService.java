package org.fenvotra.shabbattimes;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * 
 * It holds its own partial wake lock while it works and releases it when
 * the message has been handled.
 */

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private static final String TAG = "GcmIntentService";
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder builder;
	private PowerManager.WakeLock wakeLock;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Taken before the try so the finally block releases it on every path, including the early
		// return after an analytics report.
		setWakeLock(true);
		try {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you
			// received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			for (String key : extras.keySet()) {
				Object value = extras.get(key);
			}

			if (!extras.isEmpty()) { // has effect of unparcelling Bundle
				/**
				 * Filter messages based on message type. Since it is likely
				 * that GCM will be extended in the future with new message
				 * types, just ignore any message types you're not interested
				 * in, or that you don't recognize. For example, if you were
				 * not using the gcm.send upstream functionality, you might
				 * only expect to receive messages of the "gcm" type.
				 */
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
					sendNotification("GCM Error", "Send error: " + extras.toString(), null);
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
					sendNotification("GCM MEssage Deleted", "Deleted messages on server: " + extras.toString(), null);
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					if (extras.containsKey("alert")) {
						try {
							// The "alert" extra is a JSON string. title, message and icon are
							// required, and a missing one throws JSONException so no notification
							// is posted. activity, hotlinkInfo and hotlinkType fall back to "" via
							// optString.
							JSONObject alert = new JSONObject(extras.getString("alert"));
							// The icon download runs here on the service's worker thread, before
							// the notification is built.
							sendNotification(alert.getString("title"), alert.getString("message"), alert.optString("activity"), getIconForURL(alert.getString("icon")),alert.optString("hotlinkInfo"), alert.optString("hotlinkType"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (extras.containsKey("title") && extras.containsKey("message")) {
						// Plain title/message extras get the default target activity and no large
						// icon.
						sendNotification(extras.getString("title"), extras.getString("message"), null);
					}

					// Post notification of received message.
					Log.i(TAG, "Received: " + extras.toString());
				}
			}
		} catch (Exception e) {
			// Any failure while handling the message is reported as a non-fatal exception and the
			// message is dropped.
			Tracker t = ((COApplication) GcmIntentService.this.getApplication()).getTracker(COApplication.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(this, null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
			return;
		} finally {
			// Release the power lock, so phone can get back to sleep.
			// The app is finished with the work it needs to do.
			setWakeLock(false);
		}
	}

	/**
	 * Returns null if the URL is invalid or the download or decode fails. The caller then leaves
	 * out the large icon.
	 */
	private Bitmap getIconForURL(String iconURL) {
		Bitmap icon = null;
		if (URLUtil.isValidUrl(iconURL)) {
			try {
				URL url = new URL(iconURL);
				try (InputStream in = url.openConnection().getInputStream()) {
					icon = BitmapFactory.decodeStream(in);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "Icon url is not valid");
		}
		return icon;
	}

	
	private void sendNotification(String title, String msg, Bitmap icon) {
		sendNotification(title, msg, null, icon, null, null);
	}
	
	/**
	 * Maps an activity name from a message to a Class. A bare name such as "TimeView" is matched
	 * case-insensitively against the last dot segment of each activity this package declares, and
	 * replaced by that full name. Otherwise the string is used as given. A null, empty or unknown
	 * name falls back to TimeView.
	 */
	public static Class getClassFor(Context context, String stringClassName) {
		Log.i(TAG, "Trying to create Intent for " + stringClassName);
		PackageManager pm = context.getPackageManager();
		PackageInfo i = null;
		try {
			i = pm.getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ActivityInfo[] list = i.activities;
		for (ActivityInfo info : list) {
			String[] nameSplit = info.name.split("\\.");
			if (nameSplit[nameSplit.length - 1].equalsIgnoreCase(stringClassName)) {
				stringClassName = info.name;
			}
		}

		Log.i(TAG, "Trying to create Intent for " + stringClassName);
		Class c = null;

		try {
			c = Class.forName(stringClassName);
		} catch (Exception e) {
			Log.e(TAG, "Classname not found - " + stringClassName);
			Log.e(TAG, "Using MainActivity instead");
			c = TimeView.class;
		}

		return c;
	}

	private void sendNotification(String title, String msg, String activity, Bitmap icon, String hotlinkInfo, String hotlinkType) {
		Class c = GcmIntentService.getClassFor(this, activity);

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		Intent intent = new Intent(this, c);
		// Both extras are attached only together and only when non-empty. optString yields "" for
		// missing keys, hence the isEmpty checks.
		if (hotlinkInfo != null && hotlinkType != null && !hotlinkInfo.isEmpty() && !hotlinkType.isEmpty()) {
			intent.putExtra("hotlinkInfo", hotlinkInfo);
			intent.putExtra("hotlinkType", hotlinkType);
		}

		 // Adds the target's declared parent stack so Back from the opened screen stays inside the
		 // app.
		 stackBuilder.addNextIntentWithParentStack(intent);
		// Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one PendingIntent,
		// and its extras are replaced by the latest message's.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setAutoCancel(false).setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);

		if (icon != null) {
			mBuilder.setLargeIcon(icon);
		}
		
		mBuilder.setContentIntent(resultPendingIntent);
		// The fixed id makes each message replace the previous notification instead of adding
		// another.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	

	/**
	 * One partial wake lock per service instance, created lazily. true acquires it. false releases
	 * it only if held, so a release without an acquire does nothing.
	 */
	private void setWakeLock(boolean wakeState) {
		if (wakeLock == null) { // lazy loading: first call, create wakeLock via
								// PowerManager.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Hayom GCM");
		}
		if (wakeState) {
			wakeLock.acquire();
		} else {
			try {
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
			} catch (Exception e) {
			}
		}
	}
}
