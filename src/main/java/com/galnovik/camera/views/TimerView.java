/*
 * A centred text timer that counts whole seconds from 00:00. start shows 00:00 and schedules the
 * first tick. TimerHandler then adds a second and reschedules every 1000 ms while running stays
 * true. reset, also run when the view becomes INVISIBLE or GONE while running, stops the chain by
 * clearing running and removing pending tick messages.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 定时器视图
 */
public class TimerView extends TextView {

    long elapsedSeconds = 0;
    Handler handler = new TimerHandler(this);
    boolean running = false;

    /**
     * 构造函数，初始化自定义定时器视图对象
     *
     * @param context 上下文对象
     * @param attrs   属性集对象，包含自定义定时器视图对象的属性值
     */
    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.CENTER);

    }

    /**
     * Hours appear only when non-zero, and fields are padded to two digits. Example: 3725 s gives
     * 62 minutes, 1 hour, 2 minutes and 5 seconds, so "01:02:05"; 65 s gives "01:05".
     */
    static String formatTime(long currentTime) {

        long totalMinutes = currentTime / 60;
        long hours = totalMinutes / 60;
        long minutes = totalMinutes - (hours * 60);
        currentTime -= (totalMinutes * 60);
        StringBuilder builder = new StringBuilder();

        if (hours > 0) {

            if (hours < 10) {
                builder.append('0');

            }

            builder.append(hours);
            builder.append(':');

        }

        if (minutes < 10) {
            builder.append('0');
        }

        builder.append(minutes);
        builder.append(':');

        if (currentTime < 10) {
            builder.append('0');
        }

        builder.append(currentTime);

        return builder.toString();
    }

    /**
     * 启动定时器
     */
    public final void start() {

        if (running) {

            return;
        }

        // running blocks a second start from queuing a parallel tick chain. elapsedSeconds is not
        // touched here; it is 0 because reset or the initializer set it.
        running = true;
        setText(formatTime(0));
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);

    }

    /**
     * 重置定时器数值
     */
    public final void reset() {

        running = false;
        elapsedSeconds = 0;
        setText(formatTime(elapsedSeconds));
        // Removing the pending message stops the count right away instead of one tick later.
        handler.removeMessages(1);

    }

    /**
     * 当定时器可见性发生变化时调用，处理可见性变为GONE或INVISIBLE时重置定时器数值
     *
     * @param changedView 可见性发生变化的视图对象
     * @param visibility  视图的新可见性状态
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Hiding a running timer resets it, so showing it again shows 00:00.
        if ((visibility == GONE || visibility == INVISIBLE) && running) {
            reset();

        }

    }


}
