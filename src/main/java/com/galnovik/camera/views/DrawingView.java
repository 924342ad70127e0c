/*
 * Draws a focus ring at a touch point: four 60-degree arcs and a circle, both sized by ringScale.
 * startDrawing cancels the running helper threads, sets white paint and starts a new animation
 * thread that receives this view; setHighlight recolours the ring while it is shown, and
 * stopDrawing or resetAnimating hide it. onDraw draws nothing unless animating is true.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galnovik.camera.util.CameraUtils;

public class DrawingView extends View {

    /**
     * Range for ringScale; startDrawing starts just above the minimum.
     */
    float ringScaleMin = 1.0f;
    float ringScaleMax = 1.5f;

    float ringScale = 1.2f;

    DrawingIdleThread idleThread;
    DrawingAnimationThread ringAnimator;
    private Paint strokePaint;
    private Paint circlePaint;

    private RectF arcBounds;

    private Context context;

    boolean highlighted;

    PointF touchPoint;

    private final int maxDuration = 2000;

    boolean animating = false;

    /**
     * Base ring size, 66 dp each way, set in initPaints.
     */
    int baseWidth;

    int baseHeight;

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(0xff4dbf4c);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(CameraUtils.dpToPx(1.0f, context));
        circlePaint = new Paint();
        circlePaint.setColor(0xff4dbf4c);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(CameraUtils.dpToPx(1.333333f, context));
        animating = false;
        ringAnimator = new DrawingAnimationThread(this);

        idleThread = new DrawingIdleThread(this);
        baseHeight = (int) CameraUtils.dpToPx(66, context);
        baseWidth = (int) CameraUtils.dpToPx(66, context);
        arcBounds = new RectF();
    }

    public DrawingView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    // Lets the animation threads hide the focus ring.
    static boolean resetAnimating(DrawingView view) {
        view.animating = false;
        return false;
    }

    public final void stopDrawing() {
        animating = false;
        invalidate();
    }

    public final void startDrawing(PointF point) {
        // The old animator is cancelled and replaced rather than reused, since a Java thread can
        // be started only once.
        if (idleThread.isAlive()) {
            idleThread.cancel();
        }
        if (ringAnimator.isAlive()) {
            ringAnimator.cancel();
            ringScale = ringScaleMin;
        }
        animating = true;
        touchPoint = point;
        strokePaint.setColor(Color.WHITE);
        circlePaint.setColor(Color.WHITE);
        ringScale = ringScaleMin + 0.01f;
        ringAnimator = new DrawingAnimationThread(this);
        ringAnimator.start();
        postInvalidate();
    }

    public final void setHighlight(boolean flag) {
        // Has no effect while no ring is shown; true restores the initial ring color and false
        // switches to a second color.
        if (animating) {
            if (flag) {
                strokePaint.setColor(0xff4dbf4c);
                circlePaint.setColor(0xff4dbf4c);
            } else {
                strokePaint.setColor(0xffde434f);
                circlePaint.setColor(0xffde434f);
            }
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (animating) {
            // The arc box spans 2/7 of the scaled size: at scale 1.2 and 66 dp that is about 22.6
            // dp across.
            float scaledWidth = ringScale * baseWidth;
            float scaledHeight = ringScale * baseHeight;
            float left = touchPoint.x - scaledWidth / 7.0f;
            float right = touchPoint.x + scaledWidth / 7.0f;

            float top = touchPoint.y - scaledHeight / 7.0f;
            float bottom = touchPoint.y + scaledHeight / 7.0f;
            arcBounds.set(left, top, right, bottom);
            // Arcs start at 15, 105, 195 and 285 degrees and each sweeps 60, leaving four
            // 30-degree gaps.
            canvas.drawArc(arcBounds, 15.0f, 60.0f, false, strokePaint);
            canvas.drawArc(arcBounds, 105.0f, 60.0f, false, strokePaint);
            canvas.drawArc(arcBounds, 195.0f, 60.0f, false, strokePaint);
            canvas.drawArc(arcBounds, 285.0f, 60.0f, false, strokePaint);
            // The circle radius is 33 dp times the scale, half the 66 dp base, so it lies well
            // outside the arcs.
            canvas.drawCircle(touchPoint.x, touchPoint.y, CameraUtils.dpToPx(33.0f * ringScale, context),
                    circlePaint);
        }
    }
}
