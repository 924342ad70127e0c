package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovik.camera.ViewIds;

/**
 * Bottom bar of the camera screen with the last picture's thumbnail and the filter control.
 */
public class BottomView extends RelativeLayout {
	Thumbnail thumbnail;
	IconButton iconButton;
	View thumbnailButton;

	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		thumbnail = (Thumbnail) findViewById(ViewIds.thumbnail);
		iconButton = (IconButton) findViewById(ViewIds.iconButton);
		thumbnailButton = findViewById(ViewIds.thumbnailButton);
		thumbnailButton.setEnabled(false);
		post(new BottomViewRunnable(this));
		post(new BottomViewShowRunnable(this));
	}

	/** Shows a new picture's thumbnail, or the placeholder when there is none. Any thread. */
	public final void setThumbnail(Bitmap bitmap) {
		post(bitmap == null ? new BottomViewHideRunnable(this) : new BottomViewBitmapRunnable(this, bitmap));
	}

	public static class Thumbnail extends ImageView {
		public Thumbnail(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		final void setPlaceholder(int resId) {
			setImageResource(resId);
		}

		final void setImage(Bitmap bitmap) {
			setImageBitmap(bitmap);
		}

		final void setFilteredImage(Bitmap bitmap) {
			setImageBitmap(bitmap);
		}
	}

	/** The filter control: its word from the layout over its icon. */
	public static class IconButton extends TextView {
		public IconButton(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		final void setIcon(int resId) {
			setBackgroundResource(resId);
		}
	}
}
