/*
 * A TextView drawn rotated a quarter turn that can also count seconds like TimerView. onMeasure
 * swaps width and height so the rotated text fits, and onDraw rotates the canvas clockwise or
 * counterclockwise depending on flipped. flipped is set by updateOrientation each time the gravity
 * changes: a BOTTOM gravity is rewritten to TOP and drawn counterclockwise, and any other gravity
 * is drawn clockwise. start and reset run a timer chain through timerHandler using message code 0.
 */
package com.galnovik.camera.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 垂直文本视图，可显示时间或自定义文本，支持垂直方向的重力设置
 */
public class VerticalTextView extends TextView {
    int mode = 0;
    long elapsedSeconds = 0;
    boolean running = false;
    @SuppressLint("HandlerLeak")
    Handler timerHandler = new VerticalTextTimerHandler(this);
    /**
     * true rotates 90 degrees clockwise, false rotates -90. It has no initializer, so a value set
     * by setGravity during the superclass constructor is not overwritten afterwards.
     */
    boolean flipped;

    /**
     * 构造函数，初始化VerticalTextView对象
     *
     * @param context 上下文对象
     * @param attrs   属性集对象，包含VerticalTextView对象的属性值
     */
    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A gravity from attrs has already been through setGravity; only the default still needs it.
        if (getGravity() == (Gravity.TOP | Gravity.START)) {
            updateOrientation();
        }

    }

    /**
     * Same format as TimerView: 3725 gives "01:02:05" and 65 gives "01:05".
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

    private void updateOrientation() {


        int gravity = getGravity();


        // 底部对齐时改为顶部对齐，并改用逆时针旋转绘制
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {


            setGravity(gravity & Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.TOP);
            // This must come after setGravity, because that call re-enters updateOrientation with
            // TOP gravity and sets flipped to true.
            flipped = false;
        } else {


            flipped = true;


        }

    }

    final void scheduleTick() {

        // Compound drawables are cleared when counting starts. onDraw draws only the text layout,
        // so they would not show.
        setCompoundDrawables(null, null, null, null);
        Message message = timerHandler.obtainMessage(0);
        // The first tick comes one second after start.
        timerHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * 启动定时器
     */
    public final void start() {

        if (!running) {
            running = true;
            scheduleTick();
        }
    }

    /**
     * 重置定时器数值
     */
    public final void reset() {

        running = false;
        elapsedSeconds = 0;
        setText(formatTime(elapsedSeconds));
        timerHandler.removeMessages(0);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        int color = getCurrentTextColor();
        // The layout is drawn directly rather than through TextView.onDraw, so the paint's colour
        // and state are set here by hand.
        paint.setColor(color);
        paint.drawableState = getDrawableState();
        canvas.save();
        if (flipped) {

            // Clockwise: the origin moves to the top-right so the rotated text lands inside the
            // view. Counterclockwise it moves to the bottom-left instead.
            canvas.translate(getWidth(), 0.0F);
            canvas.rotate(90.0F);
        } else {

            canvas.translate(0.0F, getHeight());
            canvas.rotate(-90.0F);
        }



        // Padding is applied after rotation, so it is measured along the rotated axes.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();

    }

    // 文本旋转绘制，因此交换宽高进行测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The measured size is swapped back, so the view takes the rotated text's width as its
        // height.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding a running counter resets it to zero and removes its pending tick.
        if ((visibility == GONE || visibility == INVISIBLE) && running) {
            reset();

        }

    }

    /**
     * 设置文本重力，并根据重力设置调整文本显示方式
     *
     * @param gravity 文本重力设置
     */
    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        // Every gravity change recomputes flipped and redraws, since the rotation depends on it.
        updateOrientation();
        invalidate();

    }

}
