/*
 * Submits search terms through the action bar's search view and checks where the results land: on
 * a phone the main screen starts a phrase screen, and on a large screen the results fill the
 * detail pane in place. It also covers an empty result and copying a phrase after a long press.
 * search finds the view inside the decor view and submits, then assertShows checks the titles and
 * header.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;

import com.actionbarsherlock.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Depth-first walk that returns the first SearchView found; a leaf view returns null because
	 * the loop never runs, and a SearchView with children returns itself on the first pass.
	 */
	private static SearchView find(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchView found = view instanceof SearchView ? (SearchView) view : find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// Opens the action bar's search view, submits the term and checks the view is cleared and closed.
	private static MainFragmentActivity search(String term) {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Triggers options menu item 1, the search action, before the view tree is searched.
		main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0);
		SearchView searchView = find(main.getWindow().getDecorView());
		searchView.setQuery(term, true);
		assertEquals("", searchView.getQuery().toString());
		assertTrue(searchView.isIconified());
		return main;
	}

	private static void assertShows(PhraseFragment fragment, String header, List<String> titles) {
		assertEquals(titles, Screens.titles(fragment));
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.headerView).getVisibility());
		assertEquals(header, Screens.text(fragment.getView(), R.id.textViewNavTitle));
	}

	@Test
	public void phoneSearchOpensTheMatchingPhrases() {
		MainFragmentActivity main = search("I'm");
		// The phone search only starts an intent, so the test opens the phrase screen from that
		// intent itself.
		PhraseFragmentActivity activity = Screens.open(shadowOf(main).getNextStartedActivity());
		assertEquals("Search", activity.getSupportActionBar().getTitle());
		// One match gives the singular header "Result"; two matches in the large-screen test give
		// "Results".
		assertShows(Screens.detail(activity), "Result", Arrays.asList("I'm glad to meet you"));
	}

	@Test
	@Config(qualifiers = "large")
	public void largeSearchReplacesBothPanes() {
		MainFragmentActivity main = search("please");
		assertShows(Screens.detail(main), "Results", Arrays.asList("The menu, please", "The bill, please"));
		// The category list on the left still holds its three rows after the search.
		assertEquals(3, Screens.rows((ViewGroup) main.findViewById(android.R.id.list), android.R.id.text1).size());
	}

	@Test
	public void noMatchShowsTheEmptySearch() {
		PhraseFragment fragment = Screens.detail(Screens.open(LearnApp.ACTION_SEARCH, 0, "zzz"));
		assertEquals(View.GONE, fragment.mExpandableListView.getVisibility());
		assertEquals("No phrase found", Screens.text(fragment.getView(), R.id.textViewEmpty));
		assertEquals(R.drawable.ic_search_300, Screens.image(fragment.getView(), R.id.imageViewEmpty));
	}

	@Test
	public void longPressOffersThePressedPhraseToCopy() {
		PhraseFragment fragment = Screens.detail(Screens.open(LearnApp.ACTION_NORMAL, 1, null));
		ExpandableListView list = fragment.mExpandableListView;
		list.expandGroup(0);
		list.getOnItemLongClickListener().onItemLongClick(list, Screens.row(fragment, 3), 3, list.getItemIdAtPosition(3));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Items are English, Russian, then transliteration; the Russian is the female form because
		// no voice is saved.
		assertArrayEquals(new CharSequence[] { "I'm glad to meet you", "Рада познакомиться", "Rada poznakomitsya" },
				shadowOf(dialog).getItems());
		// Choosing item 1 copies the Russian line to the clipboard and shows it in a toast.
		shadowOf(dialog).clickOnItem(1);
		ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Рада познакомиться", clipboard.getText().toString());
		assertEquals("Рада познакомиться", ShadowToast.getTextOfLatestToast());
	}
}
