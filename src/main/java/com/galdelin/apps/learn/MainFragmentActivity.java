/*
 * Main screen: a category list and, on large screens, a phrase detail pane beside it, under an
 * action bar whose search and favorites items are built by ActionBarHelper. Choosing favorites or
 * submitting a search either swaps both panes to fragments in the matching action mode or, where
 * there is no second pane, starts PhraseFragmentActivity with the mode and search term as extras.
 * setupActionBar runs in onCreate before any menu is built, because the menu callbacks use the
 * helper it creates. A Flurry session opens in onStart and closes in onStop.
 */
package com.galdelin.apps.learn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.galdelin.apps.learn.adapter.OurAppsAdapter;
import com.galdelin.apps.learn.helper.ActionBarHelper;
import com.galdelin.apps.learn.helper.OurAppsHelper;
import com.galdelin.apps.learn.model.OurApp;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class MainFragmentActivity extends SherlockFragmentActivity {
	//
	private ActionBarHelper mActionBarHelper = null;
	private OurAppsHelper mOurAppsHelper = null;
	private OurAppsAdapter mOurAppsAdapter = null;
	private ActionBar mActionBar = null;
	/**
	 * Holds the SearchView from the latest menu build; each rebuild replaces it, and the favorites
	 * and submit handlers reset it.
	 */
	private SearchView mSearchView = null;
	//
	private List<OurApp> mOurApp = null;
	//
	public String mActionMode = LearnApp.ACTION_NORMAL;

	@Override
	protected void onDestroy() {
		// Clears the references to the app list, helper and adapter before the activity is
		// destroyed.
		if (mOurApp != null) {
			mOurApp = null;
		}
		if (mOurAppsHelper != null) {
			mOurAppsHelper = null;
		}
		if (mOurAppsAdapter != null) {
			mOurAppsAdapter = null;
		}
		//
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_main);
		/*
		 * Set the volume control stream type to STREAM_MUSIC. Whenever the
		 * user has not played any music, pressing volume buttons will adjust
		 * the music volume.
		 */
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//
		setupActionBar();
		// Fragments are built only on a first creation; after recreation the fragment manager
		// restores the saved ones, and building new ones here would replace them.
		if (savedInstanceState == null) {
			setupFragment();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the Flurry session opened in onStart.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt on each supportInvalidateOptionsMenu call, and each build creates a
		// new SearchView.
		if (LearnApp.isLargeScreenSize(this)) {
		}
		//
		mActionBarHelper.addSearchViewToMainOptionMenu(menu, _getSearchViewInActionBar());
		mActionBarHelper.addFavoritToMainOptionMenu(menu);
		mActionBarHelper.setupDefaultMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		//
		switch (item.getItemId()) {
		// The favorites item opens the favorites list.
		case ActionBarHelper.MENU_FAVORITE:
			// Large screens swap both panes in place to favorites mode; other screens open
			// PhraseFragmentActivity with the mode extra.
			if (LearnApp.isLargeScreenSize(this)) {
				CategoryFragment aListFragment = CategoryFragment.newInstance(LearnApp.ACTION_FAVORITE);
				getSupportFragmentManager().beginTransaction().replace(R.id.listFragment, aListFragment).commit();
				//
				PhraseFragment aDetailFragment = PhraseFragment.newInstance(LearnApp.ACTION_FAVORITE);
				getSupportFragmentManager().beginTransaction().replace(R.id.detailFragment, aDetailFragment).commit();
				// Invalidate options menu will help to refresh the action bar
				supportInvalidateOptionsMenu();
				//
				if (mSearchView != null) {
					// Passing false clears the text without submitting it; collapsing and clearing
					// focus leave the search box closed.
					mSearchView.setQuery("", false);
					mSearchView.onActionViewCollapsed();
					mSearchView.clearFocus();
				}
			} else {
				intent = new Intent();
				intent.setClass(this, PhraseFragmentActivity.class);
				intent.putExtra(LearnApp.KEY_ACTION_MODE, LearnApp.ACTION_FAVORITE);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		//
		mActionBarHelper.takeMenuAction(item);
		// Every item, favorites included, has also been passed to the helper's takeMenuAction
		// before the superclass call.
		return super.onOptionsItemSelected(item);
	}

	private SearchView _getSearchViewInActionBar() {
		mSearchView = new SearchView(getSupportActionBar().getThemedContext());
		mSearchView.setQueryHint(getString(R.string.search_hint));
		// The ActionBarSherlock search text field is looked up so its text and hint can be made
		// white; the cast expects an AutoCompleteTextView.
		AutoCompleteTextView searchText = (AutoCompleteTextView) mSearchView.findViewById(R.id.abs__search_src_text);
		searchText.setTextColor(Color.WHITE);
		searchText.setHintTextColor(Color.WHITE);
		// The following OnClickListener will help to reset the playAll state if the Search view is opened
		// even the Playall button was triggered but not completed.
		mSearchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Single-pane layouts have no detail fragment, hence the null check.
				PhraseFragment detailFragment = (PhraseFragment) getSupportFragmentManager().findFragmentById(R.id.detailFragment);
				if (detailFragment != null) {
					detailFragment.resetStatePlayAll();
				}
			}
		});

		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard; returning false lets SearchView carry out its default
				// close.
				imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
				return false;
			}
		});

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				//
				if (getSupportFragmentManager().findFragmentById(R.id.detailFragment) == null) {
					// if there is no detail fragment
					// an activity needs to be created that contains the detail fragment
					Intent intent = new Intent();
					// Without a detail pane the search opens in a new activity with the term, even
					// when the query is empty.
					intent.setClass(getBaseContext(), PhraseFragmentActivity.class);
					intent.putExtra(LearnApp.KEY_ACTION_MODE, LearnApp.ACTION_SEARCH);
					intent.putExtra(LearnApp.KEY_TERM, query);
					startActivity(intent);
				} else {
					// In the two-pane case a null or empty query leaves both panes unchanged.
					if (query != null && query.length() > 0) {
						CategoryFragment aListFragment = CategoryFragment.newInstance(LearnApp.ACTION_SEARCH);
						getSupportFragmentManager().beginTransaction().replace(R.id.listFragment, aListFragment)
								.commit();
						//
						PhraseFragment aDetailFragment = PhraseFragment.newInstance(LearnApp.ACTION_SEARCH, query);
						getSupportFragmentManager().beginTransaction().replace(R.id.detailFragment, aDetailFragment)
								.commit();
					}

				}
				// Invalidate options menu will help to refresh the action bar
				supportInvalidateOptionsMenu();
				//
				if (mSearchView != null) {
					mSearchView.setQuery("", false);
					mSearchView.onActionViewCollapsed();
					mSearchView.clearFocus();
				}
				// True marks the submit as handled.
				return true;
			}

			// Typing triggers no search; results appear only on submit.
			@Override
			public boolean onQueryTextChange(String newText) {
				//
				return true;
			}
		});
		return mSearchView;
	}

	//
	public void setupActionBar() {
		mActionBarHelper = new ActionBarHelper(this);
		mActionBar = mActionBarHelper.getActionBar();
		//
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayUseLogoEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setTitle(getString(R.string.app_title));

		
		// Now this is an ugly hack required to override the ActionBar's style
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		// getIdentifier returns 0 when the platform has no action_bar_title id; the
		// ActionBarSherlock title id is used instead.
		if (titleId == 0) {
			titleId = R.id.abs__action_bar_title;
		}
		TextView textViewAppName = (TextView) findViewById(titleId);
		// If neither id matches a view in this window, the title keeps its default style.
		if (textViewAppName != null) {
			LearnApp.setHeaderStyle(MainFragmentActivity.this, textViewAppName, 24);
		}
	}

	//
	public void setupFragment() {
		// Large screens follow the sensor orientation and show both panes; other screens are
		// locked to portrait and show only the list.
		if (LearnApp.isLargeScreenSize(this)) {
			// as the screen size is large
			// we set the orientation to sensor
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			createCategoryFragment();
			createPhraseFragment();
		} else {
			// as the screen size is not large
			// we set the orientation to portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			createCategoryFragment();
		}
	}

	public void createCategoryFragment() {
		// Uses mActionMode, which is ACTION_NORMAL unless another value was set before this call.
		CategoryFragment aListFragment = CategoryFragment.newInstance(mActionMode);
		getSupportFragmentManager().beginTransaction().replace(R.id.listFragment, aListFragment).commit();
	}

	public void createPhraseFragment() {
		PhraseFragment aDetailFragment = PhraseFragment.newInstance(mActionMode);
		// Needs a detailFragment container; in this class it is called only on the large-screen
		// path.
		getSupportFragmentManager().beginTransaction().replace(R.id.detailFragment, aDetailFragment).commit();
	}
}
