package com.zennovio.totsukitoka;

import android.os.Bundle;

import com.firebase.jobdispatcher.e_2;
import com.firebase.jobdispatcher.g_2;
import com.firebase.jobdispatcher.n;
import com.firebase.jobdispatcher.z;

public class LocalNotificationReceiver extends android.content.BroadcastReceiver
{
	@Override
	public void onReceive(android.content.Context context, android.content.Intent intent)
	{
		final Bundle bundle = intent.getExtras();

		// The extras must carry flag and no, and missing ones read as 0.
		final int flag = bundle.getInt("flag");
		final int no = bundle.getInt("no");
		final String tag = String.valueOf(flag) + String.valueOf(no);

		e_2 dispatcher = new e_2(new g_2(context));
		
		n.b_2 builder = dispatcher.a();
		builder.a(LocalNotificationJobService.class);
		// The job tag embeds the same flag+no tag that the notification later uses.
		builder.a("totsukitoka-localnotification-tag-" + tag);
		builder.a(bundle);
		builder.a(z.a);
		builder.a(true);
		builder.a(1);
		dispatcher.a(builder.h());

		setResultCode(android.app.Activity.RESULT_OK);
	}
}
