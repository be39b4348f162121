package com.galdelin.apps.learn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Steps the screen tests share: open a screen, let it settle, read what it shows. */
final class Screens {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static PhraseFragmentActivity open(Intent intent) {
		return Robolectric.buildActivity(PhraseFragmentActivity.class, intent).setup().get();
	}

	static PhraseFragmentActivity open(String mode, int category, String term) {
		return open(new Intent(RuntimeEnvironment.getApplication(), PhraseFragmentActivity.class)
				.putExtra(LearnApp.KEY_ACTION_MODE, mode).putExtra(LearnApp.KEY_CATEGORY, category)
				.putExtra(LearnApp.KEY_TERM, term));
	}

	static PhraseFragment detail(FragmentActivity activity) {
		idle();
		return (PhraseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detailFragment);
	}

	/** The row on screen at this flat position of the list. */
	static View row(PhraseFragment fragment, int position) {
		idle();
		return fragment.mExpandableListView.getChildAt(position);
	}

	static void touch(View view, int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Presses the drag handle of the row at this flat position, then releases at y. */
	static void drag(PhraseFragment fragment, int position, int y) {
		View list = fragment.mExpandableListView;
		touch(list, MotionEvent.ACTION_DOWN, 60, row(fragment, position).getTop() + 24);
		touch(list, MotionEvent.ACTION_MOVE, 60, y);
		touch(list, MotionEvent.ACTION_UP, 60, y);
	}

	/** The drawable resource the ImageView with this id shows. */
	static int image(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts of the rows on screen, as the list shows them; none while the list is hidden. */
	static List<String> rows(ViewGroup list, int textId) {
		idle();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
			View text = list.getChildAt(i).findViewById(textId);
			if (text != null) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	static List<String> titles(PhraseFragment fragment) {
		return rows(fragment.mExpandableListView, R.id.textViewTitle);
	}
}
