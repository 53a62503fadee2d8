/*
 * Handler bound to the main looper, so the changeObservable notification that scheduleNotify
 * triggers always reaches observers on the main thread, whichever thread called it.
 */
package com.valrarex.app.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ChangeNotifier extends Handler
{
	public ChangeNotifier()
	{
		super(Looper.getMainLooper());
	}

	public void scheduleNotify()
	{
		this.sendEmptyMessage(-1);
	}

	@Override
	public void handleMessage(Message msg)
	{
		BookUpdateCache.changeObservable.notifyChanged();
	}
}
