/*
 * Receives Firebase Cloud Messaging events: onNewToken hands each refreshed device token to native
 * code, and onMessageReceived turns each message into a Bundle for sendNotification. When a
 * cocos2d-x activity exists and the app is in the foreground, native code gets locKey, the integer
 * flag and exData instead of a notification. Otherwise setNotificationIcon posts a notification
 * whose text is the string resource named by locKey. It always posts under NOTIFICATION_ID, so
 * each notification replaces the one before.
 */
package com.zennovio.totsukitoka;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class TotsukitokaJobService extends com.google.firebase.messaging.FirebaseMessagingService
{
	private static final String TAG = TotsukitokaJobService.class.getSimpleName();
	public static final int NOTIFICATION_ID = 1;

	public static native void callRemoteNotificationDeviceToken(String token);

	public static native void callReceiveNotification(String locKey, int flag, String exData);

	private void sendNotification(Bundle bundle)
	{
		// A message without locKey makes this String copy throw, since the constructor rejects
		// null.
		final String locKey = new String(bundle.getString("locKey"));
	
		if (Cocos2dxHelper.getActivity() != null)
		{
			boolean appForeground = false;
			if (Cocos2dxHelper.getActivity() != null)
			{
				TotsukitokaApplication app = (TotsukitokaApplication) Cocos2dxHelper.getActivity().getApplicationContext();
				if (app != null)
				{
					appForeground = app.isAppForeground();
				}
			}
	
			// notificationFlag must be a decimal string such as "3"; anything else throws
			// NumberFormatException.
			final int flag = Integer.parseInt(bundle.getString("notificationFlag"));
			final String exData = new String(bundle.getString("exData"));
			
			if (appForeground)
			{
				try
				{
					callReceiveNotification(locKey, flag, exData);
				}
				catch (UnsatisfiedLinkError e)
				{
					//TODO = 原因判明
					appForeground = false;
				}
			}
			
			// Foreground messages produce no system notification, unless the native call failed
			// to link.
			if (appForeground)
			{
				return;
			}
		}

		// Reached when there is no cocos2d-x activity or the app is not in the foreground.
		setNotificationIcon(locKey);
	}
	
	private void setNotificationIcon(final String locKey)
	{
		if (locKey != null && 0 < locKey.length())
		{
			Intent intent = new Intent(this, AppActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent and makes
			// a new one. The intent carries no extras, so a tap only opens the launcher activity.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			android.content.res.Resources resources = this.getResources();

			int nameLabel = resources.getIdentifier("app_name", "string", this.getPackageName());
			String appName = getString(nameLabel);

			// A locKey with no matching string resource gives identifier 0, and getString then
			// throws Resources.NotFoundException.
			int messageLabel = getResources().getIdentifier(locKey, "string", this.getPackageName());
			String message = resources.getString(messageLabel);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notification_channel_default");
			builder.setSmallIcon(R.drawable.ic_stat_name);
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
			builder.setContentTitle(appName);
			builder.setContentText(message);
			builder.setContentIntent(pendingIntent);
			builder.setAutoCancel(true);
			builder.setPriority(android.app.Notification.PRIORITY_HIGH);

			long[] vibrate = { 0, 200 };
			builder.setVibrate(vibrate);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            	builder.setChannelId("notification_channel_default");
			}

			android.app.NotificationManager notificationManager = (android.app.NotificationManager) this
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFICATION_ID, builder.build());
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		// The intent extras hold the message's data keys, which sendNotification reads as locKey,
		// notificationFlag and exData.
		sendNotification(message.toIntent().getExtras());
	}

	/* new token */
	@Override
    public void onNewToken(String refreshedToken) {
		  // デバイストークン登録
		  callRemoteNotificationDeviceToken(refreshedToken);
    }
}
