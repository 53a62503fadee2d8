/*
 * A main-thread Handler that turns update requests coming from any thread into calls to
 * BookPagesController.updateClock, using message code 10.
 */
package com.valrarex.app.view.book;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ClockHandler extends Handler {

    private BookPagesController controller;

    public ClockHandler(BookPagesController controller) {
        // Tied to the main looper explicitly, so handleMessage runs on the UI thread whatever
        // thread built the handler.
        super(Looper.getMainLooper());
        this.controller = controller;
    }

    public void sendUpdate() {
        sendMessage(obtainMessage(10));
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other code are ignored.
        switch (msg.what) {
        case 10:
            controller.updateClock();
            break;
        }
    }
}
