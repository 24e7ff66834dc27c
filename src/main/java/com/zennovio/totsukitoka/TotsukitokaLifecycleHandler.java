/*
 * Tracks whether any of the app's activities is resumed by keeping a count that the resume and
 * pause callbacks move up and down.
 */
package com.zennovio.totsukitoka;

import android.app.Activity;
import android.os.Bundle;

/**
 * Counts the app's resumed activities, so the app is in the foreground while one of them is
 * resumed.
 */
public class TotsukitokaLifecycleHandler implements android.app.Application.ActivityLifecycleCallbacks
{
	private int _resumed = 0;
	
	/**
	 * Going from activity A to B pauses A before B is resumed, so the count goes 1, 0, 1 and this
	 * reads false for the moment in between.
	 */
	public boolean isForeground()
	{
		return _resumed > 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		_resumed++;
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		_resumed--;
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}
}
