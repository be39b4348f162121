/*
 * Receives the start and target group positions when a dragged row is released on a row.
 */
package com.galdelin.apps.learn.component;

public interface DropListener {
	void onDrop(int from, int to);
}
