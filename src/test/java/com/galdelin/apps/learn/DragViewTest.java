/*
 * Replaces the list's drag listeners with recorders that log each call as a string, then checks
 * the order and arguments of the calls for one drop, one removal and gestures that must start no
 * drag.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galdelin.apps.learn.component.DragListener;
import com.galdelin.apps.learn.component.DragNDropExpandableListView;
import com.galdelin.apps.learn.model.DatabaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragViewTest {

	@Test
	public void handleStartsADragThatDropsOnARowOrRemovesOffTheRows() {
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
		// Stars phrases 1 to 3 so that the favorites list has three rows to drag.
		for (int id = 1; id <= 3; id++) {
			db.updateFavorite(id, 1);
		}
		PhraseFragment fragment = Screens.detail(Screens.open(LearnApp.ACTION_FAVORITE, 0, null));
		// The drag button turns dragging on; without it no gesture starts a drag.
		fragment.getView().findViewById(R.id.buttonDragAction).performClick();
		final DragNDropExpandableListView list = (DragNDropExpandableListView) fragment.mExpandableListView;
		final List<String> calls = new ArrayList<String>();
		list.setDragListener(new DragListener() {
			public void onStartDrag(View itemView) {
				calls.add("start " + list.indexOfChild(itemView));
			}

			public void onDrag(int x, int y, ListView listView) {
				calls.add("drag " + y);
			}

			public void onStopDrag(View itemView) {
				calls.add("stop " + list.indexOfChild(itemView));
			}
		});
		list.setDropListener((from, to) -> calls.add("drop " + from + " " + to));
		list.setRemoveListener(which -> calls.add("remove " + which));
		// 10 px inside row 2, so this point lies on that row.
		int row2 = Screens.row(fragment, 2).getTop() + 10;

		// x = 150 is not on the drag handle, so pressing and releasing there records nothing, not
		// even a removal.
		Screens.touch(list, MotionEvent.ACTION_DOWN, 150, row2);
		Screens.touch(list, MotionEvent.ACTION_UP, 150, row2);
		assertEquals(Arrays.asList(), calls);

		Screens.drag(fragment, 0, row2);
		// The list's bottom pixel lies off the rows, so releasing there reports a removal instead
		// of a drop.
		Screens.drag(fragment, 1, list.getHeight() - 1);
		assertEquals(Arrays.asList("start 0", "drag " + row2, "stop 0", "drop 0 2",
				"start 1", "drag " + (list.getHeight() - 1), "stop 1", "remove 1"), calls);

		// With dragging off, the same gesture that just dropped records no call at all.
		list.setCanDrag(false);
		calls.clear();
		Screens.drag(fragment, 0, row2);
		assertEquals(Arrays.asList(), calls);
	}
}
