/*
 * Drives TimerView's count. Each message 1 adds one second and shows the new time, and while the
 * timer runs it posts the next message 1 s later.
 */
package com.galnovik.camera.views;

import android.os.Handler;
import android.os.Message;

final class TimerHandler extends Handler {
    final TimerView timerView;

    TimerHandler(TimerView view) {


        timerView = view;

    }

    @Override
    public final void handleMessage(Message message) {

        if (message.what == 1) {
            timerView.elapsedSeconds = timerView.elapsedSeconds + 1L;
            timerView.setText(TimerView.formatTime(timerView.elapsedSeconds));
            if (timerView.running) {
                // Once reset clears running, no further message is posted, which ends the chain.
                timerView.handler.sendMessageDelayed(timerView.handler.obtainMessage(1), 1000L);
            }

        }
    }
}
