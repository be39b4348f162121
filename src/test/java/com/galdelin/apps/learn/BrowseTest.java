/*
 * Robolectric tests of moving from the category list to a category's phrases in the phone and
 * large layouts, and of how phrase rows and their children are shown. Rows are addressed by their
 * flat position in the list, so a child's row number depends on which group is expanded.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * setup() takes the activity through create, start and resume, so the list is filled before
	 * the tap.
	 */
	private static MainFragmentActivity tapCategory(int position) {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(position);
		return main;
	}

	@Test
	public void phoneTapOpensTheCategoryAndUpClosesIt() {
		// Without a size qualifier the layout has no detail pane, so the tap starts
		// PhraseFragmentActivity; position 2 is "Emergency".
		Intent intent = shadowOf(tapCategory(2)).getNextStartedActivity();
		PhraseFragmentActivity activity = Screens.open(intent);
		PhraseFragment fragment = Screens.detail(activity);

		assertEquals("Emergency", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Help!", "I am pregnant", "Call a doctor"), Screens.titles(fragment));
		// Nothing is starred in a fresh database, so the first row shows the "off" star.
		assertEquals(R.drawable.ic_star_off, Screens.image(Screens.row(fragment, 0), R.id.imageViewFavorites));

		// Up runs ActionBarHelper's home case, which finishes the activity.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeTapShowsTheCategoryInTheDetailPane() {
		MainFragmentActivity main = tapCategory(1);

		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(Arrays.asList("The menu, please", "The bill, please"), Screens.titles(Screens.detail(main)));
	}

	@Test
	public void categoryWithoutPhrasesShowsAnEmptyScreen() {
		// Category 0 has no phrases.
		PhraseFragment fragment = Screens.detail(Screens.open(LearnApp.ACTION_NORMAL, 0, null));
		// mCategoryId is static, so it is put back after the screen is built.
		PhraseFragment.mCategoryId = LearnApp.DEFAULT_CATEGORY; // as in a new process

		// With no phrases, both the list and its header are hidden.
		assertEquals(View.GONE, fragment.mExpandableListView.getVisibility());
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.headerView).getVisibility());
	}

	@Test
	public void expandedPhraseShowsTheVoicesTextsAndCollapsesTheOther() {
		PhraseFragment fragment = Screens.detail(Screens.open(LearnApp.ACTION_NORMAL, 1, null));
		// Expanding group 0 puts its child at flat row 1.
		fragment.mExpandableListView.expandGroup(0);
		View child = Screens.row(fragment, 1);
		TextView nativeText = (TextView) child.findViewById(R.id.textViewNative);

		assertEquals("Здравствуйте", nativeText.getText().toString());
		// The mask drops the vertical gravity bits, leaving only the horizontal alignment.
		assertEquals(Gravity.LEFT, nativeText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// Dividing the pixel size by scaledDensity gives the size in sp, compared with a tolerance
		// of 0.01.
		assertEquals(LearnApp.DEFAULT_TEXT_SIZE, nativeText.getTextSize() / child.getResources().getDisplayMetrics().scaledDensity, 0.01);
		assertEquals("Zdravstvuyte", Screens.text(child, R.id.textViewPhonetic));
		assertEquals("Tips: Formal, say Privet to friends", Screens.text(child, R.id.textViewTips));

		// Expanding group 1 collapses group 0, so the rows become group 0, group 1, then group 1's
		// child at row 2.
		fragment.mExpandableListView.expandGroup(1);
		assertFalse(fragment.mExpandableListView.isGroupExpanded(0));
		child = Screens.row(fragment, 2);
		assertEquals("Доброе утро", Screens.text(child, R.id.textViewNative));
		// A phrase without tips hides the tips view instead of showing an empty label.
		assertEquals(View.GONE, child.findViewById(R.id.textViewTips).getVisibility());
	}
}
