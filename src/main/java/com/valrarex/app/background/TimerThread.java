/*
 * Runs scheduled Runnables on the main thread. The thread started by start posts a message about
 * every 100 ms, and handleMessage, on the main looper, runs each task whose due time has passed.
 * Tasks with an interval of zero or less run once and are then removed.
 */
package com.valrarex.app.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.valrarex.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TimerThread extends Handler implements Runnable {
	
	private boolean stopped = false;
	private List<ScheduledTask> tasks = new ArrayList<ScheduledTask>();
	
	public TimerThread() {
		super(Looper.getMainLooper());
	}
	
	/**
	 * 启动计时器线程
	 */
	public TimerThread start() {
		Thread thread = new Thread(this);
		thread.start();
		return this;
	}
	
	/**
	 * Matches by reference and removes only the first entry holding that Runnable.
	 */
	public void remove(Runnable task) {
		for (int i = 0; i < tasks.size(); i++) {
			ScheduledTask r = tasks.get(i);
			if (r.task == task) {
				tasks.remove(i);
				break;
			}
		}
	}
	
	public void schedule(Runnable task, int initialDelay, int periodDelay) {
		ScheduledTask r = new ScheduledTask(this);
		r.interval = periodDelay;
		r.task = task;
		// Times use SystemClock.uptimeMillis, so schedule(task, 500, 1000) called at uptime 10000
		// first runs at or after 10500.
		r.nextRunTime = SystemClock.uptimeMillis() + initialDelay;
		tasks.add(r);
	}

	@Override 
	public void handleMessage(Message msg) {
		for (int i = 0; i < tasks.size(); i++) {
			ScheduledTask r = tasks.get(i);
			long time = SystemClock.uptimeMillis();
			if (time >= r.nextRunTime) {
				r.task.run();
				// Removing shifts later entries down, so i is stepped back to avoid skipping the
				// next task.
				if (r.interval <= 0) {
					tasks.remove(i);
					i--;
				} else {
					r.nextRunTime = time + r.interval;
				}
			}
		}
	}
	
	@Override
	public void run() {
		while(!stopped) {
			long start = SystemClock.uptimeMillis();
			sendEmptyMessage(0);
			long ext = SystemClock.uptimeMillis() - start;
			//min:0 max:100
			long sl = 100 - ext;
			if(sl < 0 || sl > 100)
				sl = 100;
			try {
				Thread.sleep(sl);
			} catch (InterruptedException e) {
			} catch (IllegalArgumentException e) {
				Logger.error("Timer.run", e, "sleep param:%s", sl);
			}
		}

	}

}
