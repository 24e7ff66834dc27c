/*
 * Forwards every broadcast it receives to AlarmInitService, copying the broadcast's action onto
 * the service intent.
 */
package com.zennovio.totsukitoka;

public class AlarmInitReceiver extends android.content.BroadcastReceiver
{
	@Override
	public void onReceive(android.content.Context context, android.content.Intent intent)
	{
		android.content.Intent serviceIntent = new android.content.Intent(context, AlarmInitService.class);
		serviceIntent.setAction(intent.getAction());
		context.startService(serviceIntent);
	}
}
