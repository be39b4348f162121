/*
 * Robolectric tests of starring phrases and of the favorites screen. Each test stars phrases
 * directly through DatabaseAdapter with weights that fix their order, then opens the screen
 * through the main menu. The tests check that sorting by drag is saved, that a release off the
 * rows only hides a row, and that clearing deletes favorites only after the positive button.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.galdelin.apps.learn.model.DatabaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * Works on the same database the screens read, so changes made here show in the lists opened
	 * afterwards.
	 */
	private final DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());

	// Stars these phrases, in this order of weight.
	private void star(int... phraseIds) {
		for (int i = 0; i < phraseIds.length; i++) {
			db.updateFavorite(phraseIds[i], 1);
			// The weight is the argument's index: star(3, 1) gives phrase 3 weight 0 and phrase 1
			// weight 1, so phrase 3 is listed first.
			db.updateWeightFavorite(phraseIds[i], i);
		}
	}

	private static PhraseFragment openFavorites() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Item 2 is ActionBarHelper.MENU_FAVORITE; on the phone layout it starts a
		// PhraseFragmentActivity in favorite mode.
		shadowOf(main).clickMenuItem(2);
		return Screens.detail(Screens.open(shadowOf(main).getNextStartedActivity()));
	}

	@Test
	public void starAddsThePhraseToTheFavoritesAndTakesItOut() {
		PhraseFragment fragment = Screens.detail(Screens.open(LearnApp.ACTION_NORMAL, 1, null));
		Screens.row(fragment, 0).findViewById(R.id.imageViewFavorites).performClick();
		// Any non-zero value counts as starred here.
		assertNotEquals(0, db.getFavorite(1));
		assertEquals(R.drawable.ic_star_on, Screens.image(Screens.row(fragment, 0), R.id.imageViewFavorites));

		Screens.row(fragment, 0).findViewById(R.id.imageViewFavorites).performClick();
		assertEquals(0, db.getFavorite(1));
		assertEquals(R.drawable.ic_star_off, Screens.image(Screens.row(fragment, 0), R.id.imageViewFavorites));
	}

	@Test
	public void menuShowsTheFavoritesInTheirOrderUntilNoneIsLeft() {
		star(3, 1);
		PhraseFragment fragment = openFavorites();
		assertEquals(Arrays.asList("I'm glad to meet you", "Hello"), Screens.titles(fragment));
		for (int button : new int[] { R.id.buttonDragAction, R.id.buttonClearFavorite, R.id.buttonPlayPhrase }) {
			assertEquals(View.VISIBLE, fragment.getView().findViewById(button).getVisibility());
		}

		// Un-starring on the favorites screen removes the row at once; the second click empties
		// the list.
		Screens.row(fragment, 0).findViewById(R.id.imageViewFavorites).performClick();
		assertEquals(Arrays.asList("Hello"), Screens.titles(fragment));
		Screens.row(fragment, 0).findViewById(R.id.imageViewFavorites).performClick();
		assertEquals(Arrays.asList(), Screens.titles(fragment));
		// An empty favorites list shows its own image and text.
		assertEquals(R.drawable.ic_fav_300, Screens.image(fragment.getView(), R.id.imageViewEmpty));
		assertEquals("No favorites yet", Screens.text(fragment.getView(), R.id.textViewEmpty));
	}

	@Test
	@Config(qualifiers = "large")
	public void largeMenuShowsTheFavoritesInTheDetailPane() {
		star(2);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Under "large" the same menu item fills the detail pane instead of starting an activity.
		shadowOf(main).clickMenuItem(2);
		assertEquals(Arrays.asList("Good morning"), Screens.titles(Screens.detail(main)));
	}

	@Test
	public void dragSortsTheFavoritesAndReleaseOffTheRowsHidesOne() {
		star(1, 2, 3);
		PhraseFragment fragment = openFavorites();
		fragment.getView().findViewById(R.id.buttonDragAction).performClick();
		// Drag mode shows a toast, shows the drag handle and hides both the stars and the clear
		// button.
		assertEquals("Drag to sort", ShadowToast.getTextOfLatestToast());
		View row = Screens.row(fragment, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewDrag).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.imageViewFavorites).getVisibility());
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.buttonClearFavorite).getVisibility());

		Screens.drag(fragment, 0, Screens.row(fragment, 2).getTop() + 10);
		assertEquals(Arrays.asList("Good morning", "I'm glad to meet you", "Hello"), Screens.titles(fragment));

		// Releasing row 0 off the rows takes "Good morning" out of the shown list only.
		Screens.drag(fragment, 0, fragment.mExpandableListView.getHeight() - 1);
		assertEquals(Arrays.asList("I'm glad to meet you", "Hello"), Screens.titles(fragment));
		fragment.mExpandableListView.expandGroup(0);
		assertEquals("Рада познакомиться", Screens.text(Screens.row(fragment, 1), R.id.textViewNative));

		fragment.getView().findViewById(R.id.buttonDragAction).performClick();
		assertEquals(View.VISIBLE, Screens.row(fragment, 0).findViewById(R.id.imageViewFavorites).getVisibility());
		// Leaving drag mode brings the stars back, and reopening shows all three in the new order:
		// the sort was saved but the removal was not.
		assertEquals(Arrays.asList("Good morning", "I'm glad to meet you", "Hello"), Screens.titles(openFavorites()));
	}

	@Test
	public void clearDeletesEveryFavoriteOnceConfirmed() {
		star(1, 2);
		PhraseFragment fragment = openFavorites();
		View clear = fragment.getView().findViewById(R.id.buttonClearFavorite);
		clear.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete all", shadowOf(dialog).getTitle());
		// The neutral button closes the dialog and keeps both favorites.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(2, Screens.titles(fragment).size());

		clear.performClick();
		// The positive button empties both the list and the database, and the empty state appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.titles(fragment).isEmpty());
		assertTrue(db.getFavoritePhrases().isEmpty());
		assertEquals("No favorites yet", Screens.text(fragment.getView(), R.id.textViewEmpty));
	}
}
