/*
 * A Toast that shows its text in an inflated custom layout instead of the default view, always
 * with a short duration. The resource-id factory resolves the text and delegates to the text
 * factory. setText writes into the layout's text view.
 */
package com.galnovik.camera.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovik.camera.ViewIds;
import com.galnovik.camera.LayoutIds;

public final class GeakToast extends Toast {
	private GeakToast(Context context) {
		super(context);
	}

	public static GeakToast create(Context context, int resId) {
		return create(context, context.getResources().getText(resId));
	}

	@SuppressLint({ "InflateParams" })
	public static GeakToast create(Context context, CharSequence text) {
		GeakToast toast = new GeakToast(context);
		// It is inflated without a parent, which is why the InflateParams lint warning is
		// suppressed.
		View layout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				LayoutIds.toast_layout, null);
		((TextView) layout.findViewById(ViewIds.toast_text))
				.setText(text);

		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

	@Override
	public final void setText(int resId) {
		super.setText(resId);
	}

	@Override
	public final void setText(CharSequence text) {
		TextView tv = (TextView) getView().findViewById(ViewIds.toast_text);

		// The view has no toast_text view, so this toast did not come from the factories, whose
		// layout provides one.
		if (tv == null) {
			throw new RuntimeException(
					"This Toast was not created with GeakToast.makeText()");
		}
		tv.setText(text);
	}
}
