/*
 * Receives the group position of a dragged row that is released off the rows.
 */
package com.galdelin.apps.learn.component;

public interface RemoveListener {
	void onRemove(int which);
}
