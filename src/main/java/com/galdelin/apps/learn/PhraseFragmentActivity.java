/*
 * Reads the action mode and category id from the starting intent, titles itself from them, and on
 * first creation puts one PhraseFragment built for that mode into R.id.detailFragment. Building
 * and handling the menu both go through a single ActionBarHelper created in onCreate, so the menu
 * callbacks rely on onCreate having run first.
 */
package com.galdelin.apps.learn;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdelin.apps.learn.helper.ActionBarHelper;
import com.galdelin.apps.learn.model.DatabaseAdapter;

/**
 * Shows the phrases of a category, of a search or of the favorites, as its intent's
 * KEY_ACTION_MODE says.
 */
public class PhraseFragmentActivity extends SherlockFragmentActivity {

	private ActionBarHelper mActionBarHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_phrase);

		String actionMode = getIntent().getStringExtra(LearnApp.KEY_ACTION_MODE);
		// Falls back to DEFAULT_CATEGORY when the intent carries no category; only the category
		// branch reads the value.
		int categoryId = getIntent().getIntExtra(LearnApp.KEY_CATEGORY, LearnApp.DEFAULT_CATEGORY);

		mActionBarHelper = new ActionBarHelper(this);
		mActionBarHelper.getActionBar().setDisplayHomeAsUpEnabled(true);
		if (LearnApp.ACTION_SEARCH.equals(actionMode)) {
			setTitle(R.string.menu_search);
		} else if (LearnApp.ACTION_FAVORITE.equals(actionMode)) {
			setTitle(R.string.menu_favorite);
		} else {
			// Any mode other than search or favorite, including a null one, counts as a category,
			// and the title is that category's name from the database.
			setTitle(new DatabaseAdapter(this).getCategory(categoryId).getName());
		}

		// After re-creation the fragment manager restores the earlier fragment, so a new one is
		// built only on first creation.
		if (savedInstanceState == null) {
			PhraseFragment aDetailFragment;
			if (LearnApp.ACTION_SEARCH.equals(actionMode)) {
				// Search mode passes the KEY_TERM string from the intent instead of a category id.
				aDetailFragment = PhraseFragment.newInstance(actionMode, getIntent().getStringExtra(LearnApp.KEY_TERM));
			} else if (LearnApp.ACTION_FAVORITE.equals(actionMode)) {
				aDetailFragment = PhraseFragment.newInstance(actionMode);
			} else {
				aDetailFragment = PhraseFragment.newInstance(actionMode, categoryId);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.detailFragment, aDetailFragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mActionBarHelper.setupDefaultMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		mActionBarHelper.takeMenuAction(item);
		// takeMenuAction returns nothing, so whether the event counts as handled is left to the
		// superclass.
		return super.onOptionsItemSelected(item);
	}
}
