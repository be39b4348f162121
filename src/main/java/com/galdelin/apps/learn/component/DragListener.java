/*
 * Called by DragNDropExpandableListView when a row drag starts, moves and stops.
 */
package com.galdelin.apps.learn.component;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
	void onStartDrag(View itemView);

	void onDrag(int x, int y, ListView listView);

	void onStopDrag(View itemView);
}
