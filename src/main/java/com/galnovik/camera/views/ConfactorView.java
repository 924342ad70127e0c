/*
 * Draws a 3x3 grid of thin lines over a content rectangle that updateFactor fits to a given
 * preview aspect ratio. Calls made before the first size change only store the factor;
 * onSizeChanged then records the view size and replays that factor with the full view size. Cells
 * are the content size minus two line widths, divided by three, and onDraw places two horizontal
 * and two vertical bars at one and two cells.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galnovik.camera.ColorIds;
import com.galnovik.camera.DimenIds;

public class ConfactorView extends View {

    float lineWidth = 2.0f;

    float contentWidth;
    float contentHeight;
    int viewWidth;
    int viewHeight;
    float cellWidth = 0.0f;

    float cellHeight = 0.0f;

    float aspectRatio = 0.0f;

    Paint paint;

    float offsetX;

    float offsetY;
    float topInset = 0.0f;

    boolean sized = false;
    float pendingFactor = 0.0f;

    public ConfactorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(ColorIds.grid_line));
        lineWidth = context.getResources().getDimensionPixelSize(DimenIds.grid_line_width);
        topInset = context.getResources().getDimension(DimenIds.top_inset);
    }

    /**
     * A factor equal to the view's ratio fills from the origin; a larger factor keeps x at 0 and
     * moves down by the top inset, and a factor of exactly 1 also centres a square of side width
     * within a 4:3 area, so width 1080 gives offsetY = inset + 180. A smaller factor centres the
     * content horizontally.
     */
    public final void updateFactor(float factor, float width, float height) {
        if (!sized) {
            pendingFactor = factor;
        } else {

            contentHeight = height;
            contentWidth = width;
            if (factor == aspectRatio) {

                offsetX = 0.0f;
                offsetY = 0.0f;
            } else if (factor > aspectRatio) {
                offsetX = 0.0f;
                if (factor == 1) {
                    offsetY = topInset + (4 * width / 3.0f - width) / 2.0f;
                    contentHeight = width;
                } else {
                    offsetY = topInset;
                }
            } else if (factor < aspectRatio) {
                offsetY = 0.0f;
                offsetX = (viewWidth - width) / 2.0f;
            }
            cellWidth = (contentWidth - (lineWidth * 2)) / 3.0f;
            cellHeight = (contentHeight - (lineWidth * 2)) / 3.0f;
            // postInvalidate lets this run off the UI thread.
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(offsetX, offsetY + cellHeight, offsetX + contentWidth, offsetY + cellHeight + lineWidth,
                paint);
        canvas.drawRect(offsetX, offsetY + cellHeight * 2, offsetX + contentWidth, offsetY + cellHeight * 2
                + lineWidth * 2, paint);
        canvas.drawRect(offsetX + cellWidth, offsetY, offsetX + cellWidth + lineWidth, offsetY
                + contentHeight, paint);
        canvas.drawRect(offsetX + cellWidth * 2, offsetY, offsetX + cellWidth * 2 + lineWidth * 2,
                offsetY + contentHeight, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Content and cells are reset to the full view here, while offsetX and offsetY keep their
        // last values.
        viewWidth = w;
        viewHeight = h;
        aspectRatio = (1.0f * w) / h;
        contentWidth = viewWidth;
        contentHeight = viewHeight;
        cellWidth = (viewWidth - (lineWidth * 2)) / 3.0f;
        cellHeight = (viewHeight - (lineWidth * 2)) / 3.0f;
        // The stored factor is replayed only on the first size change.
        if (!sized) {
            sized = true;
            updateFactor(pendingFactor, contentWidth, contentHeight);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
