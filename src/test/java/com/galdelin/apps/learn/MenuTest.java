/*
 * Drives the main and phrase screens through options menu items by id (3 for settings through 7
 * for more apps) and checks what each opens: the settings dialog and its effect on the phrase
 * list, the about dialog fragment, and the share, feedback and store intents. click builds a fresh
 * activity into the shared static main, so chosen and the tests read main only after calling
 * click.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static MainFragmentActivity main;

	/**
	 * Robolectric records started activities instead of launching them, so tests read them back
	 * from the shadow once idle has run posted work.
	 */
	private static void click(int menuId) {
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		shadowOf(main).clickMenuItem(menuId);
		Screens.idle();
	}

	// The intent the chooser that menuId opened offers.
	private static Intent chosen(int menuId) {
		click(menuId);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void settingsSavesTheChoiceAndTheShownPhrasesFollowIt() {
		PhraseFragmentActivity activity = Screens.open(LearnApp.ACTION_NORMAL, 1, null);
		shadowOf(activity).clickMenuItem(3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		RadioButton male = (RadioButton) dialog.findViewById(R.id.radioMale);
		CheckBox autoPlay = (CheckBox) dialog.findViewById(R.id.checkBoxAutoPlay);
		// The defaults with nothing saved: female voice, auto play on.
		assertFalse(male.isChecked());
		assertTrue(autoPlay.isChecked());

		male.setChecked(true);
		((SeekBar) dialog.findViewById(R.id.seekBarTextSize)).setProgress(100);
		autoPlay.setChecked(false);
		// The choices reach the preferences through the positive button; the male radio saves
		// "male" in lower case.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals("male", LearnApp.getCurrentVoiceOver(activity, Screens.prefs()));
		assertFalse(LearnApp.getCurrentAutoPlay(Screens.prefs()));

		PhraseFragment fragment = Screens.detail(activity);
		// The first two groups stay collapsed at flat rows 0 and 1, and the third sits at row 2,
		// so expanding it puts its detail row at flat row 3.
		fragment.mExpandableListView.expandGroup(2);
		TextView nativeText = (TextView) Screens.row(fragment, 3).findViewById(R.id.textViewNative);
		// The male voice gives the masculine form; SearchTest reads the female "Рада" for the same
		// phrase under the default voice.
		assertEquals("Рад познакомиться", nativeText.getText().toString());
		// Text size is read in pixels, so dividing by scaledDensity gets back the 24 set by the
		// bar at 100, within 0.01.
		assertEquals(24, nativeText.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
	}

	@Test
	public void aboutShowsThePageWithEveryPlaceholderFilled() {
		click(4);
		DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("about");
		assertEquals("About", Screens.text(about.getView(), R.id.textViewTitle));
		// Taken as written: a % or # in the page is text, not URL encoding.
		String page = shadowOf((WebView) about.getView().findViewById(R.id.webViewPage)).getLastLoadDataWithBaseURL().data;
		for (String filled : new String[] { "version 1.0", "'market://details?id=com.galdelin.apps.learnpro'",
				">www.example.com<", "'mailto:support@example.com?subject=Support%20request%20for%20",
				"&copy; " + Calendar.getInstance().get(Calendar.YEAR), ">@example<" }) {
			assertTrue(filled, page.contains(filled));
		}
		// No opening bracket may remain, so no bracketed placeholder was left unfilled.
		assertFalse(page.contains("["));

		about.getView().findViewById(R.id.buttonClose).performClick();
		assertFalse(about.getDialog() != null && about.getDialog().isShowing());
	}

	@Test
	public void aboutStaysOpenWhenTheScreenTurns() {
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		shadowOf(controller.get()).clickMenuItem(4);
		Screens.idle();
		// Recreating rebuilds the activity as on rotation, and the fragment manager restores the
		// dialog fragment under its "about" tag.
		controller.recreate();
		Screens.idle();
		DialogFragment about = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("about");
		assertTrue(about != null && about.getDialog().isShowing());
		assertEquals("About", Screens.text(about.getView(), R.id.textViewTitle));

		about.getView().findViewById(R.id.buttonClose).performClick();
		Screens.idle();
		// After close the tag finds nothing, so the fragment is gone from the manager, not only
		// hidden.
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("about"));
	}

	@Test
	public void shareOffersTheFilledText() {
		Intent share = chosen(5);
		// The share text links the store page of the learn package, while the about page links the
		// pro package.
		assertEquals("text/plain", share.getType());
		assertEquals("Try Russian Phrases", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I learn Russian with Russian Phrases from Google: market://details?id=com.galdelin.apps.learn "
				+ "(follow @example)", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackWritesToSupport() {
		Intent mail = chosen(6);
		// The rfc822 type narrows the chooser to mail apps, addressed to the single support
		// address.
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void moreAppsSearchesTheStoreForTheMaker() {
		click(7);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// A store search by publisher name in quotes, not a details page for one package.
		assertEquals("market://search?q=pub:\"Galdelin\"", intent.getDataString());
	}
}
