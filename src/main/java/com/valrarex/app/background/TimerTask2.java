package com.valrarex.app.background;

/**
 * One scheduled entry of TimerThread.
 */
class TimerTask2 {
	final TimerThread	handler;
	
	Runnable task;
	/**毫秒*/
	int interval;
	/**下次运行的时间*/
	long nextRunTime;
	
	TimerTask2(TimerThread timer) {
		this.handler = timer;
	}
}
