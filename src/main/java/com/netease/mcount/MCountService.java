/*
 * Handles queued intents on a worker thread: reads an app key, channel, foreground flag and delay
 * from the extras, then branches on c.a's result, passing this class and ACTION to the object a.a
 * returns.
 */
package com.netease.mcount;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class MCountService extends IntentService
{
	public static final String ACTION = "com.netease.mcount.MCountService";

	public MCountService()
	{
		super("MCountService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		Context context = getApplicationContext();
		String appKey = intent.getStringExtra("0");
		String channel = intent.getStringExtra("1");

		com.netease.mcount.d.g.a(appKey, channel, "onHandleIntent is called! ");
		// Missing extras "2" and "3" fall back to the c and b fields of the object
		// b.a(...).a(context) returns.
		boolean runningForeground = intent.getBooleanExtra("2", b.a(appKey, channel).a(context).c);
		long delay = intent.getLongExtra("3", b.a(appKey, channel).a(context).b);

		if (c.a(context, appKey, channel))
		{
			a.a(appKey, channel).b(context, MCountService.class, ACTION);
		}
		else
		{
			c.a(context, appKey, channel, runningForeground);
			a.a(appKey, channel).a(context, delay, MCountService.class, ACTION);
		}
	}
}
