/*
 * A TimerTask that runs on the controller's Timer thread every ten seconds; it only asks for a
 * clock update and leaves the view work to ClockHandler on the main thread.
 */
package com.valrarex.app.view.book;

import java.util.TimerTask;

class ClockTimerTask extends TimerTask {
    final BookPagesController controller;

    ClockTimerTask(BookPagesController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void run() {
        // 每10秒更新时间
        controller.requestClockUpdate();
    }
}
