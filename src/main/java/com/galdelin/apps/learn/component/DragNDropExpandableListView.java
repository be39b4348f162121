package com.galdelin.apps.learn.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.galdelin.apps.learn.R;

/**
 * An ExpandableListView whose rows can be dragged by their R.id.imageViewDrag handle while
 * dragging is on. Releasing a row on another row drops it there; releasing it off the rows
 * removes it.
 */
public class DragNDropExpandableListView extends ExpandableListView {

	private boolean mCanDrag = false;
	private View mDragView = null;
	private int mStartPosition;

	private DragListener mDragListener;
	private DropListener mDropListener;
	private RemoveListener mRemoveListener;

	public DragNDropExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanDrag(boolean canDrag) {
		mCanDrag = canDrag;
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mCanDrag && ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragView == null) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragListener.onDrag(x, y, this);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			View itemView = mDragView;
			mDragView = null;
			mDragListener.onStopDrag(itemView);
			int to = groupAt(x, y);
			if (to != INVALID_POSITION) {
				mDropListener.onDrop(mStartPosition, to);
			} else {
				mRemoveListener.onRemove(mStartPosition);
			}
			break;
		}
		return true;
	}

	// Starts a drag when (x, y) falls on the drag handle of a row.
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.imageViewDrag);
		if (handle == null || handle.getVisibility() != VISIBLE) {
			return false;
		}
		Rect bounds = new Rect();
		handle.getDrawingRect(bounds);
		offsetDescendantRectToMyCoords(handle, bounds);
		if (!bounds.contains(x, y)) {
			return false;
		}
		mStartPosition = getPackedPositionGroup(getExpandableListPosition(position));
		mDragView = row;
		mDragListener.onStartDrag(row);
		return true;
	}

	// The group of the row at (x, y), or INVALID_POSITION off the rows.
	private int groupAt(int x, int y) {
		int position = pointToPosition(x, y);
		return position == INVALID_POSITION ? INVALID_POSITION
				: getPackedPositionGroup(getExpandableListPosition(position));
	}
}
