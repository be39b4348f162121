/*
 * Serves one SherlockFragmentActivity. Callers add menu items through the add methods and
 * setupDefaultMenu, then pass each selected item to takeMenuAction, which switches on the item id.
 * The ids are small constants, so they must stay distinct from each other and from
 * android.R.id.home. The settings dialog reads the current voice, font size and auto-play from the
 * default SharedPreferences and writes all three back only on OK. It then reloads the
 * PhraseFragment in R.id.detailFragment if one is there.
 */
package com.galdelin.apps.learn.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.galdelin.apps.learn.LearnApp;
import com.galdelin.apps.learn.PageDialogFragment;
import com.galdelin.apps.learn.PhraseFragment;
import com.galdelin.apps.learn.R;

/**
 * Builds the action bar's menus and carries out their items.
 */
public class ActionBarHelper {

	/**
	 * takeMenuAction has no case for ids 1 and 2, so those clicks fall to default, and whoever
	 * adds those items must handle them.
	 */
	private static final int MENU_SEARCH = 1;
	// MainFragmentActivity opens the favorites on this id.
	public static final int MENU_FAVORITE = 2;
	private static final int MENU_SETTINGS = 3;
	private static final int MENU_ABOUT = 4;
	private static final int MENU_SHARE = 5;
	private static final int MENU_FEEDBACK = 6;
	private static final int MENU_MORE_APPS = 7;

	/**
	 * Every menu action, dialog and intent uses this activity, kept for the helper's whole life.
	 */
	private SherlockFragmentActivity mActivity;

	public ActionBarHelper(SherlockFragmentActivity activity) {
		mActivity = activity;
	}

	public ActionBar getActionBar() {
		return mActivity.getSupportActionBar();
	}

	public void addSearchViewToMainOptionMenu(Menu menu, SearchView searchView) {
		// The SearchView becomes the item's action view; with COLLAPSE_ACTION_VIEW it stays an
		// icon until expanded.
		menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.menu_search).setIcon(R.drawable.ic_menu_search)
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	}

	public void addFavoritToMainOptionMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_FAVORITE, Menu.NONE, R.string.menu_favorite).setIcon(R.drawable.ic_menu_favorite)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	/**
	 * All five share the order Menu.NONE, so they appear in the order they are added.
	 */
	public void setupDefaultMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.menu_settings);
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.menu_about);
		menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.menu_share);
		menu.add(Menu.NONE, MENU_FEEDBACK, Menu.NONE, R.string.menu_feedback);
		menu.add(Menu.NONE, MENU_MORE_APPS, Menu.NONE, R.string.menu_more_apps);
	}

	public void takeMenuAction(MenuItem item) {
		switch (item.getItemId()) {
		// The Up button enabled by setDisplayHomeAsUpEnabled only finishes the activity, returning
		// to whatever started it.
		case android.R.id.home:
			mActivity.finish();
			break;
		case MENU_SETTINGS:
			openSettingsDialog();
			break;
		case MENU_ABOUT:
			// Shows "about.html" in a PageDialogFragment titled with the menu label, under the
			// fragment tag "about".
			PageDialogFragment.newInstance(mActivity.getString(R.string.menu_about), "about.html").show(
					mActivity.getSupportFragmentManager(), "about");
			break;
		case MENU_SHARE:
			LearnApp.createShareIntent(mActivity);
			break;
		case MENU_FEEDBACK:
			// The support address is the recipient, the app name is the subject and the body is
			// empty.
			LearnApp.sendEmail(mActivity, mActivity.getString(R.string.email_support),
					mActivity.getString(R.string.app_name), "");
			break;
		case MENU_MORE_APPS:
			LearnApp.lanchDevPageOnMarket(mActivity, mActivity.getString(R.string.app_developer));
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the dialog each time it is opened, so the controls always start from the values
	 * currently stored.
	 */
	private void openSettingsDialog() {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Inflated with a null parent because the AlertDialog supplies the view's parent when
		// setView is called.
		View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_settings, null);
		// The controls are final so the OK listener can read them after the dialog is shown.
		final RadioButton radioMale = (RadioButton) view.findViewById(R.id.radioMale);
		final SeekBar seekBarTextSize = (SeekBar) view.findViewById(R.id.seekBarTextSize);
		final CheckBox checkBoxAutoPlay = (CheckBox) view.findViewById(R.id.checkBoxAutoPlay);

		// Compared ignoring case; any stored value other than KEY_MALE, for example "f", checks
		// the female button.
		boolean male = LearnApp.getCurrentVoiceOver(mActivity, pref).equalsIgnoreCase(LearnApp.KEY_MALE);
		radioMale.setChecked(male);
		((RadioButton) view.findViewById(R.id.radioFemale)).setChecked(!male);
		// The stored font size is used directly as the seek bar's progress and is read back
		// unchanged on OK.
		seekBarTextSize.setProgress(LearnApp.getCurrentFontSize(pref));
		checkBoxAutoPlay.setChecked(LearnApp.getCurrentAutoPlay(pref));

		new AlertDialog.Builder(mActivity).setTitle(R.string.menu_settings).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the two voice keys can be written; there is no third choice.
						LearnApp.setVoiceOver(pref, radioMale.isChecked() ? LearnApp.KEY_MALE : LearnApp.KEY_FEMALE);
						LearnApp.setCurrentFontSize(pref, seekBarTextSize.getProgress());
						LearnApp.setCurrentAutoPlay(pref, checkBoxAutoPlay.isChecked());
						// The shown phrases are loaded and bound again for the new voice and size.
						PhraseFragment phraseFragment = (PhraseFragment) mActivity.getSupportFragmentManager()
								.findFragmentById(R.id.detailFragment);
						// Null when the activity has no PhraseFragment in the pane, in which case
						// only the preferences change.
						if (phraseFragment != null) {
							// The data is refreshed before binding; binding first would show the
							// phrases in the old voice and size.
							phraseFragment.filterDataFromPhraseListToGroupAndChildData(phraseFragment.getPhraseByAction());
							phraseFragment.bindPhraseToAdapter();
						}
					}
				}).setNegativeButton(R.string.txt_cancel, null).show();
	}
}
