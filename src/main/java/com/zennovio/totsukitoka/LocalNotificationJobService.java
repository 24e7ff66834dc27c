/*
 * Handles a dispatched local-notification job: onRunJob passes the job extras to sendNotification,
 * which packs them into a JSON string. If TotsukitokaApplication reports the app in the
 * foreground, native code receives that data. Otherwise, or when the native call fails to link,
 * setNotificationIcon posts a system notification. A tap on it opens AppActivity with the flag and
 * the JSON as extras. Each notification is keyed by a tag built from flag and no, with the flag as
 * its id.
 */
package com.zennovio.totsukitoka;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationJobService extends SimpleJobService
{
	private static final String TAG = LocalNotificationJobService.class.getSimpleName();
	
	public static native void callReceiveLocalNotification(String type, int flag, String json);
	public static native void callStoreLocalNotification(String type, int flag, String json);
	
	@Override
	public int onRunJob(JobParameters job)
	{
		final Bundle bundle = job.getExtras();
		
		sendNotification(bundle);

		// Returning 0 reports the job as finished, so the dispatcher does not retry it.
		return 0;
	}

	/**
	 * synchronized, so concurrent calls on this service instance build and post one at a time.
	 */
	private synchronized void sendNotification(Bundle bundle)
	{
		// Stays false when there is no cocos2d-x activity, which routes the data to the system
		// notification path.
		boolean appForeground = false;

		if (Cocos2dxHelper.getActivity() != null)
		{
			TotsukitokaApplication app = (TotsukitokaApplication) Cocos2dxHelper.getActivity().getApplicationContext();
			if (app != null)
			{
				appForeground = app.isAppForeground();
			}
		}

		JSONObject json = null;
		String exData = "";
		
		// Missing int extras read as 0 and missing strings as null, and JSONObject.put leaves out
		// a key whose value is null.
		final int flag = bundle.getInt("flag");
		final int id = bundle.getInt("id");
		final int no = bundle.getInt("no");
		final String notifyDate = bundle.getString("notifyDate");
		final String date = bundle.getString("date");
		final String msg = bundle.getString("message");

		try
		{
			json = new JSONObject();
			// Numbers are stored as JSON strings, so flag 3 becomes "3".
			json.put("flag", String.valueOf(flag));
			json.put("id", String.valueOf(id));
			json.put("no", String.valueOf(no));
			json.put("notifyDate", notifyDate);
			json.put("date", date);
			json.put("message", msg);
			
			exData = json.toString();

			if (appForeground)
			{
				// If the native call fails to link, the system notification is posted instead.
				callReceiveLocalNotification("loc", flag, exData);
			}
		}
		catch (UnsatisfiedLinkError e)
		{
			//TODO:原因判明
			appForeground = false;
		}
		catch (JSONException e)
		{
			//TODO:原因判明
		}

		if (!appForeground)
		{
			// Reached when the app is in the background, has no activity, or the native call
			// failed to link. If building the JSON failed, exData is still empty here.
			setNotificationIcon(msg, flag, no, exData);
		}
	}
	
	private void setNotificationIcon(final String message, final int flag, final int no, final String exData)
	{
		// A null or empty message posts nothing.
		if (message != null && 0 < message.length())
		{
			// The tag joins flag and no as text, so flag 3 and no 12 give "312". Flag 31 and no 2
			// also give "312", but their notification id differs (31 against 3), so the tag and id
			// together still name one notification.
			String tag = String.valueOf(flag) + String.valueOf(no);
			
			final int requestCode = flag; // flagの代入
			
			Intent intent = new Intent(this, AppActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("notificationFlag", flag);
			intent.putExtra("exData", exData);
			// The request code is the flag, so notifications with the same flag share one
			// PendingIntent. UPDATE_CURRENT makes the newest extras win and keeps the older
			// notifications' taps working.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			int nameLabel = getResources().getIdentifier("app_name", "string", this.getPackageName());
			String appName = getString(nameLabel);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notification_channel_default");
			builder.setSmallIcon(R.drawable.ic_stat_name);
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
			builder.setContentTitle(appName);
			builder.setContentText(message);
			builder.setContentIntent(pendingIntent);
			builder.setAutoCancel(true);
			builder.setPriority(android.app.Notification.PRIORITY_HIGH);

			// Wait 0 ms, then vibrate for 200 ms.
			long[] vibrate = { 0, 200 };
			builder.setVibrate(vibrate);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				// This channel is created in TotsukitokaApplication.onCreate.
				builder.setChannelId("notification_channel_default");
			}

			android.app.NotificationManager notificationManager = (android.app.NotificationManager) this
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			notificationManager.notify(tag, flag, builder.build());
		}
	}
}
