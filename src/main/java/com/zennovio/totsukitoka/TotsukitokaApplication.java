package com.zennovio.totsukitoka;

import androidx.multidex.MultiDex;

public class TotsukitokaApplication extends android.app.Application
{
	TotsukitokaLifecycleHandler _lifecycleHandler;
	
	@Override
	protected void attachBaseContext(android.content.Context base)
	{
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	
	public boolean isAppForeground()
	{
		// _lifecycleHandler is set in onCreate, so calling this earlier throws a
		// NullPointerException.
		return _lifecycleHandler.isForeground();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		_lifecycleHandler = new TotsukitokaLifecycleHandler();
		registerActivityLifecycleCallbacks(_lifecycleHandler);
	}
}
