/*
 * Loads every category once the host activity exists and shows their names in a plain list.
 * mCategories and the adapter's names are built in the same order, so a list position maps
 * straight to a category. A tap opens that category in normal action mode. Whether it replaces the
 * pane in place or starts PhraseFragmentActivity depends only on whether the current layout
 * contains R.id.detailFragment.
 */
package com.galdelin.apps.learn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.galdelin.apps.learn.model.Category;
import com.galdelin.apps.learn.model.DatabaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the categories by name. A tap shows the category's phrases in the detail pane where
 * the activity has one, or else in a PhraseFragmentActivity.
 */
public class CategoryFragment extends SherlockListFragment {

	/**
	 * Null until onActivityCreated runs; onListItemClick indexes it by list position.
	 */
	private List<Category> mCategories = null;

	// The list is the same in every action mode.
	public static CategoryFragment newInstance(String actionMode) {
		// actionMode is ignored, so every call returns a fresh fragment with no arguments.
		return new CategoryFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read here rather than at construction because DatabaseAdapter needs the activity as its
		// context.
		mCategories = new DatabaseAdapter(getSherlockActivity()).getCategories();
		List<String> names = new ArrayList<String>();
		for (Category category : mCategories) {
			names.add(category.getName());
		}
		setListAdapter(new ArrayAdapter<String>(getSherlockActivity(), android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		int categoryId = mCategories.get(position).getId();
		// The pane exists only in the two-pane layout, for example under the "large" qualifier
		// that BrowseTest uses.
		if (getSherlockActivity().findViewById(R.id.detailFragment) != null) {
			PhraseFragment aDetailFragment = PhraseFragment.newInstance(LearnApp.ACTION_NORMAL, categoryId);
			// replace drops any PhraseFragment already in the pane, so tapping another category
			// swaps what it shows.
			getFragmentManager().beginTransaction().replace(R.id.detailFragment, aDetailFragment).commit();
		} else {
			Intent intent = new Intent();
			intent.setClass(getSherlockActivity(), PhraseFragmentActivity.class);
			intent.putExtra(LearnApp.KEY_ACTION_MODE, LearnApp.ACTION_NORMAL);
			intent.putExtra(LearnApp.KEY_CATEGORY, categoryId);
			startActivity(intent);
		}
	}
}
