package com.galnovik.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.galnovik.camera.DimenIds;

/**
 * Invisible 3x3 grid laid over the filter cells that GLCameraPreview draws, so that a tap can be
 * mapped to a cell. Cells are 100 x 133.33 dp in mode 1 and 100 dp squares in mode 2, 10 dp apart,
 * centred in the 3:4 area below the top inset as the GL grid is.
 */
public class CameraFilterChoiceGrideView extends GridView {
	int cellHeight;
	final BaseAdapter cells = new CellAdapter();

	public CameraFilterChoiceGrideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(cells);
	}

	public final void setFilterChoiceListener(AdapterView.OnItemClickListener listener) {
		setOnItemClickListener(listener);
	}

	public final void setMode(int mode) {
		float density = getResources().getDisplayMetrics().density;
		int width = getResources().getDisplayMetrics().widthPixels;
		cellHeight = Math.round(density * (mode == 2 ? 100f : 133.33333f));
		int top = Math.round((width * 4f / 3f - 3 * cellHeight - 20 * density) / 2f);
		setPadding(0, (int) getResources().getDimension(DimenIds.top_inset) + top, 0, 0);
		cells.notifyDataSetChanged();
	}

	final class CellAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 9;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = convertView != null ? convertView : new View(getContext());
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
			return cell;
		}
	}
}
