/*
 * Lays out its TextView children in one row, placed so the selected child is centred horizontally,
 * and moves between them by animated horizontal scrolling. scrollToNext and scrollToPrevious shift
 * selectedIndex by one, start the Scroller over the centre-to-centre distance of the two items and
 * recolour both; computeScroll then applies the scroller's offset on each frame. selectItem
 * changes the selection and the colours without scrolling. Every child is cast to TextView.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.galnovik.camera.ColorIds;
import com.galnovik.camera.util.CameraUtils;

public class CameraScroller extends ViewGroup {

	Scroller scroller;

    /**
     * Milliseconds given to each startScroll.
     */
    public int scrollDuration = 300;
    
    float unusedOffset = 0.0f;

	int selectedIndex;

	final int stateScrolling = 1;
	final int stateIdle = 0;

	/**
	 * Set to stateScrolling when a step starts and back to stateIdle only by selectItem.
	 */
	int scrollState = stateIdle;

	int previousIndex;

	public CameraScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	private void highlightItems(int from, int to) {
		TextView previousItem = (TextView) getChildAt(from);
		if (previousItem != null) {
			previousItem.setTextColor(Color.WHITE);
		}
		TextView currentItem = (TextView) getChildAt(to);
		if (currentItem != null) {
			currentItem.setTextColor(getResources().getColor(ColorIds.selected_text));
		}
	}

	PreviewMarker scrollListener;

	public final void scrollToNext() {
		// Does nothing at the last item. The distance is half of each item's width, from one
		// centre to the next: widths 120 and 80 give 100 px.
		if (selectedIndex < getChildCount() - 1) {
			scrollState = stateScrolling;
			previousIndex = selectedIndex;
			selectedIndex++;
			if (selectedIndex < getChildCount()) {
				float itemWidth = (getChildAt(previousIndex).getWidth() + getChildAt(selectedIndex)
						.getWidth()) / 2.0f;

				int distance = Math.round(itemWidth);
				scroller.startScroll(getScrollX(), 0, distance, 0, scrollDuration);
				highlightItems(previousIndex, selectedIndex);
				invalidate();
			} else {
				selectedIndex = getChildCount() - 1;
			}

		}
	}

	public final void selectItem(int index) {
		// Out-of-range indexes are ignored, and no scroll is started here.
		if (index >= 0 && index < getChildCount()) {
			scrollState = stateIdle;
			this.selectedIndex = index;
			int total = getChildCount();
			int selected = this.selectedIndex;
			for (int i = 0; i < total; i++) {
				TextView tv = (TextView) getChildAt(i);
				if (i == selected) {
					tv.setTextColor(getResources().getColor(ColorIds.selected_text));
				} else {
					tv.setTextColor(Color.WHITE);
				}
			}
		}
	}

	public final void scrollToPrevious() {
		// Mirror of scrollToNext with a negative distance; does nothing at index 0.
		if (selectedIndex != 0) {
			previousIndex = selectedIndex;
			scrollState = stateScrolling;
			selectedIndex--;
			if (selectedIndex >= 0) {
				float itemWidth = (getChildAt(previousIndex).getWidth() + getChildAt(selectedIndex)
						.getWidth()) / 2.0f;
				int distance = Math.round(itemWidth);
				scroller.startScroll(getScrollX(), 0, -distance, 0, scrollDuration);
				highlightItems(previousIndex, selectedIndex);
			} else {
				selectedIndex = 0;
			}
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame applies its current offset and requests another
		// draw, which calls this method again.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		} else if (scrollState == stateScrolling) {
			if (scrollListener != null) {
				PreviewMarker listener = this.scrollListener;

				int from = previousIndex;
				int to = selectedIndex;
				
			}
		}
		super.computeScroll();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// For an image capture intent the first item is hidden, though it still takes its place in
		// the row.
		if (CameraUtils.isImageCaptureIntent(getContext())) {
			TextView previewText = (TextView) getChildAt(0);
			previewText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// All children share the vertical position that centres the first child, and they are
		// positioned only when changed is true.
		int childCount = getChildCount();

		View previewRatio = getChildAt(0);
		int measuredHeight = previewRatio.getMeasuredHeight();
		int centerY = (getHeight() - measuredHeight) / 2;

		int itemMetrics = 0;
		if (changed) {
			// The widths before the selection are summed so the row starts far enough left to
			// centre the selected child: view width 1000, two earlier items of 100 and a selected
			// width of 120 give a start x of 500 - 200 - 60 = 240.
			int offset = 0;
			for (int i = 0; i < selectedIndex; i++) {
				View child = getChildAt(i);
				int itemWidth = child.getMeasuredWidth();
				offset += itemWidth;
			}
			View selectedItem = getChildAt(selectedIndex);
			int centerX = getWidth() / 2 - offset - selectedItem.getMeasuredWidth()/2;
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);

				itemMetrics = child.getMeasuredWidth();
				int itemHeight = child.getMeasuredHeight();
				child.layout(centerX, centerY, centerX + itemMetrics, centerY + itemHeight);
				centerX += itemMetrics;
			}
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		// Takes the full size from both specs, whatever their mode.
		setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
	}
}
