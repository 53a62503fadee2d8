/*
 * Holds one timer entry: its task, its repeat interval and its next due uptime.
 */
package com.valrarex.app.background;

class ScheduledTask {
	final TimerThread	handler;
	
	Runnable task;
	/**毫秒*/
	int interval;
	/**下次运行的时间*/
	long nextRunTime;
	
	ScheduledTask(TimerThread timer) {
		this.handler = timer;
	}
}
