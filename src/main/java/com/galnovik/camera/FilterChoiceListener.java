package com.galnovik.camera;

import android.view.View;
import android.widget.AdapterView;

import com.galnovik.camera.util.EditorSettings;

/**
 * A tapped grid cell becomes the preview's filter, and the grid closes onto it.
 */
final class FilterChoiceListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;

	FilterChoiceListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.filterType = position;
		activity.previewController.setFilterIndex(position);
		EditorSettings.getInstance().setFilterType(position);
		activity.toggleFilterMode();
	}
}
