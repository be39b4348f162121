/*
 * Starts the main activity on a phone and on a large screen and checks what shows first: the
 * styled action bar title, the three categories, and on large screens the first category's phrases
 * beside them. It also reads the analytics calls, logged under the FlurryAgent tag, to check that
 * a session starts with the activity and ends when it stops.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static final List<String> CATEGORIES = Arrays.asList("Greetings", "Eating out", "Emergency");

	private static List<String> analytics() {
		// Keeps messages in log order so tests can check both which calls happened and their
		// sequence.
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void phoneShowsStyledTitleAndCategoriesWithinAnAnalyticsSession() {
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity activity = controller.get();

		// The title view is found by the platform's own action_bar_title id rather than by an app
		// resource.
		TextView title = (TextView) activity.findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));
		assertEquals(activity.getString(R.string.app_title), title.getText().toString());
		assertEquals(Color.WHITE, title.getCurrentTextColor());
		assertTrue(title.getTypeface() != null && !title.getTypeface().equals(Typeface.DEFAULT));
		assertEquals(CATEGORIES, Screens.rows((ViewGroup) activity.findViewById(android.R.id.list), android.R.id.text1));
		// On a phone the detail fragment is not in the layout, unlike the large-screen case below.
		assertNull(activity.findViewById(R.id.detailFragment));
		assertEquals(Arrays.asList("start session MainFragmentActivity"), analytics());

		controller.pause().stop();
		// Index 1 because the start entry stays first; pause and stop together end the session.
		assertEquals("end session MainFragmentActivity", analytics().get(1));
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenShowsCategoriesBesideTheFirstCategorysPhrases() {
		PhraseFragment.mCategoryId = LearnApp.DEFAULT_CATEGORY; // as in a new process
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

		assertEquals(CATEGORIES, Screens.rows((ViewGroup) activity.findViewById(android.R.id.list), android.R.id.text1));
		PhraseFragment detail = Screens.detail(activity);
		assertNotNull(detail);
		assertEquals(Arrays.asList("Hello", "Good morning", "I'm glad to meet you"), Screens.titles(detail));
	}
}
