/*
 * Loads the cocos2dcpp native library when the class loads, then asks native code to set up local
 * notifications for each intent it handles.
 */
package com.zennovio.totsukitoka;

public class AlarmInitService extends android.app.IntentService
{
	/** load cocos2dx library */
	static
	{
		System.loadLibrary("cocos2dcpp");
	}
	
	/** call C++ call functions */
	public static native void requestInitLocalNotification();
	
	
	public AlarmInitService(String name)
	{
		super(name);
	}
	
	public AlarmInitService()
	{
		super(AlarmInitService.class.getName());
	}

	@Override
	protected void onHandleIntent(android.content.Intent intent)
	{
		// An UnsatisfiedLinkError from the native call is swallowed, so the intent finishes with
		// nothing done.
		try
		{
			requestInitLocalNotification();
		}
		catch (UnsatisfiedLinkError e)
		{
			// todo:原因判明
		}
	}
}
