/*
 * Installs MultiDex before the app starts and keeps a lifecycle handler that answers
 * isAppForeground. On Android O and later it also creates the high-importance channel
 * "notification_channel_default".
 */
package com.zennovio.totsukitoka;

import androidx.multidex.MultiDex;

public class TotsukitokaApplication extends android.app.Application
{
	/**
	 * Created in onCreate; a call to isAppForeground before then would find it null.
	 */
	TotsukitokaLifecycleHandler _lifecycleHandler;
	
	@Override
	protected void attachBaseContext(android.content.Context base)
	{
		super.attachBaseContext(base);
		// Installed here, ahead of onCreate, so classes in secondary dex files can load.
		MultiDex.install(this);
	}
	
	public boolean isAppForeground()
	{
		return _lifecycleHandler.isForeground();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		_lifecycleHandler = new TotsukitokaLifecycleHandler();
		registerActivityLifecycleCallbacks(_lifecycleHandler);

		// The channel that the notification builders post to, from Android O on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new android.app.NotificationChannel("notification_channel_default", getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_HIGH));
		}
	}
}
