/*
 * Shows phrases in an expandable list: each group row is a phrase title, and its single child row
 * holds the native text, phonetic text and tips for the chosen voice. Phrases are loaded from
 * DatabaseAdapter according to a static mode (normal category, search, favorite or sorting).
 * filterDataFromPhraseListToGroupAndChildData turns them into parallel group and child map lists,
 * and bindPhraseToAdapter builds the inner adapter over those lists. Clips are raw resources named
 * after a phrase's VoiceOver value plus "_m" or "_f"; play-all walks the groups by
 * mCurrentPlayIndex. In favorite mode the list can be dragged into a new order, which is saved as
 * favorite weights.
 */
package com.galdelin.apps.learn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.galdelin.apps.learn.component.DragListener;
import com.galdelin.apps.learn.component.DragNDropExpandableListView;
import com.galdelin.apps.learn.component.DropListener;
import com.galdelin.apps.learn.component.RemoveListener;
import com.galdelin.apps.learn.helper.PhraseHelper;
import com.galdelin.apps.learn.model.DatabaseAdapter;
import com.galdelin.apps.learn.model.Phrase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the three header buttons (drag, clear favorites, play all), which
 * onClick tells apart by view id.
 */
public class PhraseFragment extends SherlockFragment implements
		View.OnClickListener {

	/**
	 * No arguments go into a Bundle, so a fragment built here takes its mode, category and term
	 * from whatever the static fields already hold.
	 */
	public static PhraseFragment newInstance() {
		PhraseFragment fragment = new PhraseFragment();
		return fragment;
	}

	/**
	 * Sets the shared static mode before creating the fragment; category and term keep their
	 * earlier values.
	 */
	public static PhraseFragment newInstance(String actionMode) {
		mActionMode = actionMode;
		return newInstance();
	}
	
	/**
	 * Sets only the category and mode. The search term left by an earlier call stays, but normal
	 * mode does not read it.
	 */
	public static PhraseFragment newInstance(String actionMode, int cateId){
		mCategoryId = cateId;
		return newInstance(actionMode);
	}
	
	/**
	 * Sets only the search term and mode. The category keeps its earlier value, which search mode
	 * does not read.
	 */
	public static PhraseFragment newInstance(String actionMode, String termQ){
		mTermQuery = termQ;
		return newInstance(actionMode);
	}

	/**
	 * Read for the voice-over choice, font size and auto-play setting; set in onCreate before any
	 * view is built.
	 */
	public SharedPreferences mPref = null;

	public PhraseHelper mPhraseHelper = null;
	
	public ExpandableListView mExpandableListView = null;
	public phraseAdapter mExpandableAdapter = null;
	public MediaPlayer audioPlayer = null;
	/**
	 * One map per phrase with keys Title, Favorite, VoiceOver and Id. Index i matches index i of
	 * mChildData, and onDrop and onRemove move both lists together to keep it so.
	 */
	private ArrayList<Map<String, String>> mGroupData = null;
	/**
	 * Each entry is a one-element list holding the child map for the group at the same index; code
	 * reads it as get(0).
	 */
	private ArrayList<List<Map<String, String>>> mChildData = null;
	private RelativeLayout mPlacePhraseHeader;
	private ImageView btnInNavDrag;
	private ImageView btnInNavClear;
	private ImageView btnInNavPlay;

	private ImageView imageViewEmpty;
	private TextView textViewEmpty;
	
	/**
	 * Holds the last query result; getPhraseByAction leaves it unchanged when no branch of the
	 * mode applies.
	 */
	public List<Phrase> phraseList = null;

	/**
	 * These static fields are shared by all instances and set by the newInstance overloads,
	 * onCreate restore and onClick mode switches.
	 */
	static String mActionMode = LearnApp.ACTION_NORMAL;
	static int mCategoryId = LearnApp.DEFAULT_CATEGORY;
	static String mTermQuery = null;

	private TextView textTitleInNav;

	/**
	 * True while play-all runs; it decides whether the play button starts or stops play-all.
	 */
	private Boolean playAllState = false;

	/**
	 * Group index being played or last expanded, with -1 meaning none. It drives the row highlight
	 * in getGroupView and where play-all starts.
	 */
	private int mCurrentPlayIndex = -1;

	// Plays the next clip of play-all after the pause; stopAudio cancels it.
	private final Handler mPlayNextHandler = new Handler();
	private final Runnable mPlayNext = new Runnable() {
		@Override
		public void run() {
			playAudioLoop();
		}
	};

	/**
	 * Bundle keys for the state saved in onSaveInstanceState; category and term use keys from
	 * LearnApp.
	 */
	private static final String KEY_CURRENT_PLAY_AT_INDEX = "keyCurrentPlayAtIndex";
	private static final String KEY_ACTION_MODE = "keyActionMode";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The mode, category, search term and play index are saved, so a restored process loads
		// the same phrases.
		outState.putString(KEY_ACTION_MODE, mActionMode);
		outState.putInt(LearnApp.KEY_CATEGORY, mCategoryId);
		outState.putString(LearnApp.KEY_TERM, mTermQuery);
		outState.putInt(KEY_CURRENT_PLAY_AT_INDEX, mCurrentPlayIndex);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Restores the saved static and play-index state only when a Bundle is given. It creates mPref
	 * and mPhraseHelper here, because onCreateView and the adapter use both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restoring writes back into the static fields, so it affects every instance.
			mActionMode = savedInstanceState.getString(KEY_ACTION_MODE);
			mCategoryId = savedInstanceState.getInt(LearnApp.KEY_CATEGORY);
			mTermQuery = savedInstanceState.getString(LearnApp.KEY_TERM);
			mCurrentPlayIndex = savedInstanceState
					.getInt(KEY_CURRENT_PLAY_AT_INDEX);
		}

		mPref = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
		mPhraseHelper = new PhraseHelper(getSherlockActivity());
	}

	/**
	 * Finds the views, loads phrases for the mode, sets the header for that mode, adds list
	 * listeners, then converts and binds the data. The conversion must run before binding, because
	 * bindPhraseToAdapter reads mGroupData.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_phrase, container, false);
		// The casts to DragNDropExpandableListView elsewhere in this class rely on the layout
		// supplying that list class here.
		mExpandableListView = (DragNDropExpandableListView) view.findViewById(R.id.expandableListView);
		mPlacePhraseHeader = (RelativeLayout) view.findViewById(R.id.headerView);
		btnInNavDrag = (ImageView) view.findViewById(R.id.buttonDragAction);
		btnInNavClear = (ImageView) view.findViewById(R.id.buttonClearFavorite);
		btnInNavPlay = (ImageView) view.findViewById(R.id.buttonPlayPhrase);
		textTitleInNav = (TextView) view.findViewById(R.id.textViewNavTitle);

		btnInNavDrag.setOnClickListener(this);
		btnInNavClear.setOnClickListener(this);
		btnInNavPlay.setOnClickListener(this);

		imageViewEmpty = (ImageView) view.findViewById(R.id.imageViewEmpty);
		textViewEmpty = (TextView) view.findViewById(R.id.textViewEmpty);

		// When no branch assigns, such as a category id of 0 or less, getPhraseByAction returns
		// whatever phraseList already held; null stands for no phrases.
		phraseList = getPhraseByAction();
		
		if (phraseList == null) {
			phraseList = new ArrayList<Phrase>();
			// With no phrases the list is hidden and an empty list takes the place of null, so
			// later size checks do not fail.
			mExpandableListView.setVisibility(View.GONE);
		}

		// The drag button is hidden by default; only the favorite and sorting branch below shows
		// it.
		btnInNavDrag.setVisibility(View.GONE);

		// The title is singular for 0 or 1 results and plural for 2 or more; for example 3 results
		// use txt_results.
		if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_SEARCH)) {
			textTitleInNav.setText(getString(phraseList.size() > 1 ? R.string.txt_results
					: R.string.txt_result));
			textTitleInNav.setVisibility(View.VISIBLE);
		} else if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_FAVORITE)
				|| mActionMode.equalsIgnoreCase(LearnApp.ACTION_SORTING)) {

			btnInNavDrag.setVisibility(View.VISIBLE);
			// Sorting shows the "done" icon, so a press ends reordering; favorite shows the
			// reorder icon, so a press starts it.
			if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_SORTING)) {
				btnInNavDrag.setImageResource(R.drawable.ic_reorder_done);
			} else {
				btnInNavDrag.setImageResource(R.drawable.ic_reorder);
			}

			// In sorting mode clear and play are hidden, so play-all cannot run during a reorder.
			if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_SORTING)) {
				btnInNavClear.setVisibility(View.GONE);
				btnInNavPlay.setVisibility(View.GONE);
			} else {
				btnInNavClear.setVisibility(View.VISIBLE);
				btnInNavPlay.setVisibility(View.VISIBLE);
			}
			textTitleInNav.setVisibility(View.GONE);
		} else if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_NORMAL)) {
			textTitleInNav.setText(getString(R.string.main_menu_playall));
			textTitleInNav.setVisibility(View.VISIBLE);
		}
		
		// Long Press Event
		mExpandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// In favorite and sorting modes a long-press opens no copy dialog.
						if (!mActionMode.equalsIgnoreCase(LearnApp.ACTION_FAVORITE)
								&& !mActionMode.equalsIgnoreCase(LearnApp.ACTION_SORTING)) {
							// A long-press resolves its group from the packed id, as the flat
							// position also counts the rows of expanded groups.
							int itemType = ExpandableListView
									.getPackedPositionType(id);
							// A long-press on a child row and one on its group row both open the
							// copy dialog for the same group.
							if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
								int groupPosition = ExpandableListView
										.getPackedPositionGroup(id);

								createCopyDialog(groupPosition);

							} else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
								createCopyDialog(ExpandableListView.getPackedPositionGroup(id));
							}
						}

						// Returning false leaves the long-press unconsumed.
						return false;
					}

				});

		// On Group Click Event
		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Any group tap stops play-all and resets the play button before the group
						// expands or collapses.
						resetStatePlayAll();

						if (!mActionMode.equalsIgnoreCase(LearnApp.ACTION_SEARCH)) {
							getSherlockActivity().supportInvalidateOptionsMenu();
						}
						// Returning false lets the list do its usual expand or collapse on the
						// tap.
						return false;
					}
				});

		// Drop, remove and drag listeners are added only in favorite or sorting mode, and only
		// when the list is the drag-and-drop subclass.
		if ((mActionMode.equalsIgnoreCase(LearnApp.ACTION_FAVORITE) || mActionMode
				.equalsIgnoreCase(LearnApp.ACTION_SORTING))
				&& mExpandableListView instanceof DragNDropExpandableListView) {
			
			((DragNDropExpandableListView) mExpandableListView)
					.setDropListener(new DropListener() {
						public void onDrop(int from, int to) {
							// Moves the entries in both data lists, rebuilds the adapter over
							// them, then saves each group's new index as its favorite weight. For
							// example, ids [5,7,9] dragged from 2 to 0 become [9,5,7], giving 9
							// weight 0, 5 weight 1 and 7 weight 2.
							mExpandableAdapter.onDrop(from, to);

							// The first three keys feed the three child text views; the voice
							// decides whether the female or male set is used.
							String phraseDetailField[] = { "FemaleNative",
									"FemalePhonetic", "FemaleTips",
									"VoiceOver", "Id", "Title" };
							if (LearnApp.getCurrentVoiceOver(
									getActivity(), mPref).equalsIgnoreCase(
									"male")) {
								phraseDetailField = new String[] {
										"MaleNative", "MalePhonetic",
										"MaleTips", "VoiceOver", "Id", "Title" };
							}

							if (mGroupData != null) {
								mExpandableAdapter = new phraseAdapter(
										getSherlockActivity(), 
										mGroupData, R.layout.item_phrase,
										new String[] { "Title", "VoiceOver" },
										new int[] { R.id.textViewTitle },
										mChildData,
										R.layout.item_phrase_expand,
										phraseDetailField, new int[] {
												R.id.textViewNative,
												R.id.textViewPhonetic,
												R.id.textViewTips });
								mExpandableListView
										.setAdapter(mExpandableAdapter);
							}

							DatabaseAdapter db = new DatabaseAdapter(getSherlockActivity());
							for (int i = 0; i < mGroupData.size(); i++) {
								db.updateWeightFavorite(
										Integer.parseInt(mGroupData.get(i).get(
												"Id")), i);
							}
						}
					});
			
			((DragNDropExpandableListView) mExpandableListView)
					.setRemoveListener(new RemoveListener() {
						// Removes the row from the in-memory lists only; no database call is made
						// here.
						public void onRemove(int which) {
							mExpandableAdapter.onRemove(which);
							mExpandableListView.invalidateViews();

						}
					});
			
			((DragNDropExpandableListView) mExpandableListView)
					.setDragListener(new DragListener() {

						@Override
						public void onStopDrag(View itemView) {
							if (itemView != null) {
								try {
									itemView.setVisibility(View.VISIBLE);	
								} catch (Exception e) {
								}
							}
						}

						@Override
						public void onStartDrag(View itemView) {
							
							// Fix ListViewDragDrop Expandable ListView
							for (int i = 0; i < mExpandableAdapter.getGroupCount(); i++) {
								mExpandableListView.collapseGroup(i);
								mCurrentPlayIndex = -1;
							}

							if (itemView != null) {
								try {
									itemView.setVisibility(View.INVISIBLE);	
								} catch (Exception e) {
								}
								
							}
						}

						@Override
						public void onDrag(int x, int y, ListView listView) {
						}

					});
		}
		// Builds mGroupData and mChildData from the loaded phrases, which bindPhraseToAdapter then
		// hands to a new adapter.
		filterDataFromPhraseListToGroupAndChildData(phraseList);
		bindPhraseToAdapter();
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Search passes the term and voice suffix, favorite and sorting ask for favorites, and normal
	 * mode queries only for a category id above 0. The result is also stored in phraseList.
	 */
	public List<Phrase> getPhraseByAction() {
		DatabaseAdapter db = new DatabaseAdapter(getSherlockActivity());
		if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_SEARCH)) {
			phraseList =  db.getPhrases(mTermQuery, getVoiceOverSuffix());
		} else if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_FAVORITE)
				|| mActionMode.equalsIgnoreCase(LearnApp.ACTION_SORTING)) {
			phraseList =  db.getFavoritePhrases();
		} else if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_NORMAL)){
			if (mCategoryId > 0 ) {
				phraseList =  db.getPhrases(mCategoryId, getVoiceOverSuffix());
			}
		}
		return phraseList;
	}

	/**
	 * The header follows phraseList, while the list and empty views follow mGroupData, so callers
	 * run the conversion first to keep the two in step. A new adapter is built on each call with
	 * data.
	 */
	public void bindPhraseToAdapter() {
		// The header appears only when there are phrases.
		if (phraseList.size() > 0) {
			mPlacePhraseHeader.setVisibility(View.VISIBLE);
		} else {
			mPlacePhraseHeader.setVisibility(View.GONE);
		}

		if (mGroupData != null && mGroupData.size() > 0) {

			// SimpleExpandableListAdapter binds from[i] to to[i] only for i below to.length, so
			// the trailing VoiceOver, Id and Title keys fill no view. The same holds for the
			// group's VoiceOver key.
			String phraseDetailField[] = { "FemaleNative", "FemalePhonetic",
					"FemaleTips", "VoiceOver", "Id", "Title" };
			if (LearnApp.getCurrentVoiceOver(getActivity(),
					mPref).equalsIgnoreCase("male")) {
				phraseDetailField = new String[] { "MaleNative",
						"MalePhonetic", "MaleTips", "VoiceOver", "Id", "Title" };
			}
			mExpandableAdapter = new phraseAdapter(
					getSherlockActivity(), mGroupData,
					R.layout.item_phrase, new String[] { "Title", "VoiceOver" },
					new int[] { R.id.textViewTitle }, mChildData,
					R.layout.item_phrase_expand, phraseDetailField, new int[] {
							R.id.textViewNative, R.id.textViewPhonetic,
							R.id.textViewTips });

			mExpandableListView.setAdapter(mExpandableAdapter);
			mExpandableListView.setVisibility(View.VISIBLE);
		} else {

			// Search and favorite modes each set their own empty image and text; normal mode
			// leaves the empty views as the layout defines them.
			if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_SEARCH)) {
				imageViewEmpty
						.setImageResource(R.drawable.ic_search_300);
				textViewEmpty.setText(getString(R.string.empty_search));

			} else if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_FAVORITE)
					|| mActionMode.equalsIgnoreCase(LearnApp.ACTION_SORTING)) {
				imageViewEmpty.setImageResource(R.drawable.ic_fav_300);
				textViewEmpty.setText(getString(R.string.emtpy_favorite));
			} else if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_NORMAL)) {
				
			}

			mExpandableListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces both lists with new ones on every call. Each phrase gives one group map and a
	 * one-element child list, kept at the same index.
	 */
	public void filterDataFromPhraseListToGroupAndChildData(List<Phrase> phraseList) {

		mGroupData = new ArrayList<Map<String, String>>();
		mChildData = new ArrayList<List<Map<String, String>>>();

		for (Phrase phrase : phraseList) {
			Map<String, String> curGroupMap = new HashMap<String, String>();
			mGroupData.add(curGroupMap);
			curGroupMap.put("Title", phrase.getTitle());
			// Concatenating with "" turns the favorite flag into text, e.g. 1 becomes "1";
			// getGroupView parses it back with Integer.parseInt.
			curGroupMap.put("Favorite", phrase.getFavorite() + "");
			curGroupMap.put("VoiceOver", phrase.getVoiceOver() + "");

			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			Map<String, String> curChildMap = new HashMap<String, String>();
			children.add(curChildMap);

			curGroupMap.put("Id", phrase.getId().toString());
			curChildMap.put("Title", phrase.getTitle());
			curChildMap.put("FemaleNative", phrase.getFemaleNative());
			curChildMap.put("FemalePhonetic", phrase.getFemalePhonetic());
			curChildMap.put("FemaleTips", phrase.getFemaleTips());
			curChildMap.put("MaleNative", phrase.getMaleNative());
			curChildMap.put("MalePhonetic", phrase.getMalePhonetic());
			curChildMap.put("MaleTips", phrase.getMaleTips());
			// The child's VoiceOver value is the base resource name that a child tap passes to
			// playAudio.
			curChildMap.put("VoiceOver", phrase.getVoiceOver());

			mChildData.add(children);
		}
	}

	/**
	 * Builds the resource name from the base name and voice suffix; for example "hello" with the
	 * male voice gives "hello_m". With forcePlay the current clip is stopped first. Otherwise a
	 * new clip starts only when nothing is playing, so a tap during playback is ignored.
	 */
	public void playAudio(String filename, View currentView,
			Boolean forcePlay) {
		String suffix = getVoiceOverSuffix();

		String audioFileName = filename + "_" + suffix;
		if (forcePlay) {
			stopAudio();
		}
		if (audioPlayer == null
				|| (audioPlayer != null && !audioPlayer.isPlaying())) {
			try {
				stopAudio();

				// getIdentifier returns 0 when no raw resource has that name. MediaPlayer.create
				// then returns null, the next listener call throws into the empty catch, and
				// nothing plays.
				int resID = getResources().getIdentifier(audioFileName, "raw",
						getActivity().getPackageName());

				audioPlayer = MediaPlayer.create(getActivity(), resID);

				audioPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								audioPlayer.start();
							}
						});

				audioPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {

							}
						});

				audioPlayer
						.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

							@Override
							public void onVideoSizeChanged(MediaPlayer mp,
									int width, int height) {
							}
						});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Plays the clip of the group at mCurrentPlayIndex. On completion it moves the index on and
	 * posts itself again, so play-all runs until stopAudio removes the pending post. An index past
	 * the end or -1 wraps to 0: with 3 groups, index 3 after the last clip restarts at group 0.
	 */
	public void playAudioLoop() {

		if (mGroupData != null && mGroupData.size() > 0) {
			if (mCurrentPlayIndex > mGroupData.size() - 1
					|| mCurrentPlayIndex == -1) {
				mCurrentPlayIndex = 0;
			}

			// Scroll To
			mExpandableListView.expandGroup(mCurrentPlayIndex);
			mExpandableListView.setSelection(mCurrentPlayIndex);

			Map<String, String> item = mGroupData.get(mCurrentPlayIndex);
			String suffix = getVoiceOverSuffix();

			// Uses the group map's VoiceOver key, the same base name the child map holds.
			String filename = item.get("VoiceOver") + "_" + suffix;

			try {
				stopAudio();
				int resID = getResources().getIdentifier(filename, "raw",
						getActivity().getPackageName());
				audioPlayer = MediaPlayer.create(getActivity(), resID);

				audioPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								audioPlayer.start();
							}
						});

				audioPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								LearnApp.dump("on complate play next audio");
								// The index advances before the next clip, which follows after a
								// one-second pause while the screen keeps answering.
								mCurrentPlayIndex = mCurrentPlayIndex + 1;
								mPlayNextHandler.postDelayed(mPlayNext, 1000);
							}

						});

				audioPlayer
						.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

							@Override
							public void onVideoSizeChanged(MediaPlayer mp,
									int width, int height) {
							}
						});

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Removing the pending callback first stops a queued next clip from starting after the stop.
	 * Nulling the player lets the next play call create a new one.
	 */
	public void stopAudio() {
		mPlayNextHandler.removeCallbacks(mPlayNext);
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
	}

	/**
	 * Stops any clip or pending play-all step and puts the play button icon and title back to
	 * their idle state.
	 */
	public void resetStatePlayAll() {

		stopAudio();
		playAllState = false;

		btnInNavPlay.setImageResource(R.drawable.ic_playall);
		textTitleInNav.setText(getString(R.string.txt_playall));
	}

	/**
	 * A case-insensitive "male" gives "m"; any other value gives "f".
	 */
	public String getVoiceOverSuffix() {
		return LearnApp.getCurrentVoiceOver(getActivity(), mPref)
				.equalsIgnoreCase("male") ? "m" : "f";
	}

	@Override
	public void onDestroy() {
		// Stops audio so neither a playing clip nor a queued play-all step outlives the fragment.
		stopAudio();
		if (mExpandableAdapter != null) {
			mExpandableAdapter = null;
		}
		if (mGroupData != null) {
			mExpandableAdapter = null;
		}
		if (mExpandableAdapter != null) {
			mChildData = null;
		}

		super.onDestroy();
	}

	/**
	 * The drag button is hidden first; the drag branch, and the play branch in favorite modes,
	 * show it again. After a mode change, invalidateViews makes getGroupView re-read the mode,
	 * which updates drag handles, stars and whether dragging is allowed.
	 */
	@Override
	public void onClick(View v) {

		btnInNavDrag.setVisibility(View.GONE);
		if (v.getId() == R.id.buttonDragAction) {
			
			
			btnInNavDrag.setVisibility(View.VISIBLE);
			// Entering sorting collapses all groups, stops play-all and hides clear and play;
			// pressing again in sorting returns to favorite and shows them again.
			if (!mActionMode.equalsIgnoreCase(LearnApp.ACTION_SORTING)) {

				// Fix ListViewDragDrop Expandable ListView
				for (int i = 0; i < mExpandableAdapter.getGroupCount(); i++) {
					mExpandableListView.collapseGroup(i);
					mCurrentPlayIndex = -1;
				}

				mActionMode = LearnApp.ACTION_SORTING;

				resetStatePlayAll();
				btnInNavClear.setVisibility(View.GONE);
				btnInNavPlay.setVisibility(View.GONE);

				if (!mActionMode.equalsIgnoreCase(LearnApp.ACTION_SEARCH)) {
					getSherlockActivity().supportInvalidateOptionsMenu();
				}

				btnInNavDrag.setImageResource(R.drawable.ic_reorder_done);
				Toast.makeText(getSherlockActivity(), "Drag to sort",
						Toast.LENGTH_SHORT).show();
			} else {
				btnInNavClear.setVisibility(View.VISIBLE);
				btnInNavPlay.setVisibility(View.VISIBLE);
				btnInNavDrag.setImageResource(R.drawable.ic_reorder);
				mActionMode = LearnApp.ACTION_FAVORITE;
			}
			mExpandableListView.invalidateViews();

		} else if (v.getId() == R.id.buttonClearFavorite) {
			resetStatePlayAll();

			btnInNavDrag.setImageResource(R.drawable.ic_reorder);
			mActionMode = LearnApp.ACTION_FAVORITE;
			((DragNDropExpandableListView) mExpandableListView)
					.setCanDrag(false);
			mExpandableListView.invalidateViews();
			openConfirmDialog();
		} else if (v.getId() == R.id.buttonPlayPhrase) {
			Boolean wasPlayingAll = playAllState;
			resetStatePlayAll();
			// Starting or stopping play-all from sorting first switches back to favorite mode and
			// turns dragging off.
			if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_SORTING)) {
				btnInNavDrag.setImageResource(R.drawable.ic_reorder);
				mActionMode = LearnApp.ACTION_FAVORITE;
				((DragNDropExpandableListView) mExpandableListView)
						.setCanDrag(false);
				mExpandableListView.invalidateViews();
			}

			if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_SORTING)
					|| mActionMode.equalsIgnoreCase(LearnApp.ACTION_FAVORITE)) {
				btnInNavDrag.setVisibility(View.VISIBLE);
			}
			// A press starts play-all unless it was playing; then the reset above has stopped it.
			if (!wasPlayingAll) {
				btnInNavPlay
						.setImageResource(R.drawable.ic_playall_stop);
				textTitleInNav.setText(getString(R.string.txt_pause));
				playAudioLoop();
			}
			// Toggles the state: a press when idle starts play-all, and a press during play-all
			// leaves it stopped.
			playAllState = !wasPlayingAll;
		}
	}

	/**
	 * On delete it clears all favorites, reloads phrases for the current mode and rebuilds the
	 * data lists. In favorite modes it rebinds, so the emptied list shows its empty views. Cancel
	 * closes the dialog with no change.
	 */
	private void openConfirmDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				getSherlockActivity());
		// Setting Dialog Title
		alertDialog.setTitle(getString(R.string.txt_delete_all));
		// Setting Dialog Message
		alertDialog.setMessage(getString(R.string.txt_confirm_to_delete));
		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.ic_favorite_clear);
		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton(getString(R.string.txt_delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DatabaseAdapter db = new DatabaseAdapter(getSherlockActivity());
						db.clearFavorite();
						phraseList = getPhraseByAction();
						filterDataFromPhraseListToGroupAndChildData(phraseList);
						LearnApp.dump(mActionMode);
						if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_FAVORITE)
								|| mActionMode.equalsIgnoreCase(LearnApp.ACTION_SORTING)) {

							bindPhraseToAdapter();
						}

						mExpandableAdapter.notifyDataSetChanged();
					}
				});
		// Setting Neutral "Cancel" Button
		alertDialog.setNeutralButton(getString(R.string.txt_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Nothing
					}
				});
		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Adds drag-and-drop list edits, per-voice child formatting, favorite toggling, play-index
	 * highlighting and one-group-open expansion to the standard map-bound adapter.
	 */
	class phraseAdapter extends SimpleExpandableListAdapter {

		String phraseDetailField[] = null;

		public phraseAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);

		}

		/**
		 * Out-of-range indices are ignored; a valid index is removed from both lists so they stay
		 * aligned.
		 */
		public void onRemove(int which) {
			if (which < 0 || which >= mGroupData.size())
				return;

			mGroupData.remove(which);
			mChildData.remove(which);
		}

		/**
		 * Removes the entry, then inserts it at the target index. For example, from 0 to 2 on
		 * [A,B,C] gives [B,C] after removal, then [B,C,A].
		 */
		public void onDrop(int from, int to) {

			Map<String, String> groupTemp = mGroupData.get(from);
			mGroupData.remove(from);
			mGroupData.add(to, groupTemp);

			List<Map<String, String>> child = mChildData.get(from);
			mChildData.remove(from);
			mChildData.add(to, child);
		}

		/**
		 * After the base class binds the text, it sets alignment, font sizes and visibility by
		 * voice, and adds a tap handler that plays the group's clip.
		 */
		public View getChildView(final int groupPosition,
				int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			View v = super.getChildView(groupPosition, childPosition,
					isLastChild, convertView, parent);

			final List<Map<String, String>> child = mChildData
					.get(groupPosition);

			TextView textViewNative = (TextView) v
					.findViewById(R.id.textViewNative);

			// The native text aligns left only when the string resource reads "left" in any case;
			// any other value aligns it right.
			if (getString(R.string.navtive_alignment)
					.equalsIgnoreCase("left")) {
				textViewNative.setGravity(Gravity.LEFT);
			} else {
				textViewNative.setGravity(Gravity.RIGHT);
			}

			TextView textViewPhonetic = (TextView) v
					.findViewById(R.id.textViewPhonetic);
			TextView textViewTips = (TextView) v
					.findViewById(R.id.textViewTips);

			int basefontSize = LearnApp.getCurrentRealFontSize(mPref);

			String fieldTips = "FemaleTips";
			String fieldNative = "FemaleNative";
			String fieldPhonetic = "FemalePhonetic";

			if (LearnApp.getCurrentVoiceOver(getActivity(), mPref)
					.equalsIgnoreCase("male")) {
				fieldTips = "MaleTips";
				fieldNative = "MaleNative";
				fieldPhonetic = "MalePhonetic";
			}

			textViewNative.setVisibility(View.GONE);
			// Each of the three fields is shown only when its value is non-null and not empty;
			// otherwise its view stays hidden.
			if (child.get(0).get(fieldNative) != null
					&& !child.get(0).get(fieldNative)
							.equalsIgnoreCase("")) {
				textViewNative.setTextSize(basefontSize);
				textViewNative.setVisibility(View.VISIBLE);
			}

			textViewPhonetic.setVisibility(View.GONE);
			if (child.get(0).get(fieldPhonetic) != null
					&& !child.get(0).get(fieldPhonetic)
							.equalsIgnoreCase("")) {
				// With a base font size of 16, native text is 16, phonetic 15 and tips 14. The
				// second setTextSize call on tips, at base minus 2, is the one that stays.
				textViewPhonetic.setTextSize(basefontSize - 1);
				textViewPhonetic.setVisibility(View.VISIBLE);
			}

			textViewTips.setVisibility(View.GONE);
			if (child.get(0).get(fieldTips) != null
					&& !child.get(0).get(fieldTips)
							.equalsIgnoreCase("")) {
				textViewTips.setTextSize(basefontSize);

				String htmlTips = "<b>Tips:</b> <i>"
						+ child.get(0).get(fieldTips)
						+ "</i>";
				textViewTips.setText(Html.fromHtml(htmlTips),
						TextView.BufferType.SPANNABLE);
				textViewTips.setTextSize(basefontSize - 2);
				textViewTips.setVisibility(View.VISIBLE);
			}

			// Click on child to Play audio
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCurrentPlayIndex = groupPosition;
					String audioName = child.get(0).get("VoiceOver");
					if (audioName != null && audioName.length() > 0) {
						playAudio(audioName,
								v
										.findViewById(R.id.imageViewAudio), false);
					}
				}
			});
			return v;
		}

		/**
		 * Per row it sets the drag handle and whether the list can drag, the favorite star and its
		 * toggle, the title size, and the highlight for the current play index.
		 */
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View v = super.getGroupView(groupPosition, isExpanded, convertView,
					parent);

			ImageView imageViewDrag = (ImageView) v
					.findViewById(R.id.imageViewDrag);
			// Drag ability is set on each group row bind, so after invalidateViews it follows the
			// current mode.
			if (!mActionMode.equalsIgnoreCase(LearnApp.ACTION_SORTING)) {
				imageViewDrag.setVisibility(View.GONE);
				((DragNDropExpandableListView) mExpandableListView)
						.setCanDrag(false);
			} else {
				imageViewDrag.setVisibility(View.VISIBLE);
				((DragNDropExpandableListView) mExpandableListView)
						.setCanDrag(true);
			}

			final ImageView imageViewFavorite = (ImageView) v
					.findViewById(R.id.imageViewFavorites);

			TextView textViewTitle = (TextView) v
					.findViewById(R.id.textViewTitle);

			int basefontSize = LearnApp.getCurrentRealFontSize(mPref);
			textViewTitle.setTextSize(basefontSize);

			Map<String, String> groupMap = mGroupData.get(groupPosition);

			// Both values are parsed from the strings stored by
			// filterDataFromPhraseListToGroupAndChildData.
			final int favoriteStatus = Integer.parseInt(groupMap
					.get("Favorite"));
			final int phraseId = Integer.parseInt(groupMap.get("Id"));

			mPhraseHelper
					.setFavoriteStatus(imageViewFavorite, favoriteStatus);

			// Writes the flipped flag (1 becomes 0, anything else becomes 1), then reloads and
			// rebuilds the data. In favorite modes it rebinds, so an unfavorited phrase leaves the
			// list.
			imageViewFavorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DatabaseAdapter db = new DatabaseAdapter(getSherlockActivity());
					db.updateFavorite(phraseId, favoriteStatus == 1 ? 0 : 1);

					phraseList = getPhraseByAction();
					filterDataFromPhraseListToGroupAndChildData(phraseList);

					if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_FAVORITE)
							|| mActionMode
									.equalsIgnoreCase(LearnApp.ACTION_SORTING)) {

						bindPhraseToAdapter();
					}

					notifyDataSetChanged();
				}
			});

			if (mActionMode.equalsIgnoreCase(LearnApp.ACTION_SORTING)) {
				imageViewFavorite.setVisibility(View.GONE);
			} else {
				imageViewFavorite.setVisibility(View.VISIBLE);
			}

			// The row at mCurrentPlayIndex gets the group highlight colour; every other row is
			// reset to white, since row views are reused.
			if (mCurrentPlayIndex == groupPosition) {
				v.setBackgroundColor(getResources().getColor(
						R.color.bgGroup));
			} else {
				v.setBackgroundColor(Color.WHITE);
			}

			return v;
		}

		/**
		 * Collapses every other index below the list's flat row count, so only this group stays
		 * open, and records it as the current play index. With auto-play on, it plays the group's
		 * clip with forcePlay, which stops any clip already playing.
		 */
		@Override
		public void onGroupExpanded(int groupPosition) {

			int total = mExpandableListView.getAdapter().getCount();

			for (Integer itemIndex = 0; itemIndex < total; itemIndex++) {
				if (!itemIndex.equals(groupPosition)) {
					mExpandableListView.collapseGroup(itemIndex);
				} else {

					mCurrentPlayIndex = groupPosition;
					if (LearnApp
							.getCurrentAutoPlay(mPref)) {

						// A detached child view is built here only to look up its audio image for
						// playAudio.
						View childView = this
								.getChildView(groupPosition, 0, false, null,
										null);

						ImageView imageViewAudio = (ImageView) childView
								.findViewById(R.id.imageViewAudio);

						String audioName = mGroupData.get(groupPosition).get(
								"VoiceOver");
						if (audioName != null && audioName.length() > 0) {
							playAudio(audioName, imageViewAudio, true);
						}
					}
				}
			}
			super.onGroupExpanded(groupPosition);
		}
	};
	
	/**
	 * Offers the title plus the current voice's native and phonetic text, skipping null values.
	 * The picked item is shown in a toast and copied to the clipboard.
	 */
	private void createCopyDialog (int position) {
		
		List<String> listItems = new ArrayList<String>();
		
		listItems.add(mChildData.get(position).get(0).get("Title"));
		
		if (LearnApp.getCurrentVoiceOver(getActivity(),
				mPref).equalsIgnoreCase("male")) {
			if (mChildData.get(position).get(0).get("MaleNative") != null) {
				listItems.add(mChildData.get(position).get(0).get("MaleNative"));
			}
			if (mChildData.get(position).get(0).get("MalePhonetic") != null) {
				listItems.add(mChildData.get(position).get(0).get("MalePhonetic"));
			}
		} else {
			if (mChildData.get(position).get(0).get("FemaleNative") != null) {
				listItems.add(mChildData.get(position).get(0).get("FemaleNative"));
			}
			if (mChildData.get(position).get(0).get("FemalePhonetic") != null) {
				listItems.add(mChildData.get(position).get(0).get("FemalePhonetic"));
			}
		}
		
		final CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);
		
		// Builds the dialog from the action bar's themed context, so it takes the action bar's
		// theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity().getSupportActionBar().getThemedContext());
		builder.setTitle("Pick a phrase to copy");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int item) {
				   // Show the picked text and copy it to the clipboard
			       Toast.makeText(getSherlockActivity().getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
			       
			       @SuppressWarnings("deprecation")
			       ClipboardManager clipboard = (ClipboardManager) getSherlockActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			       // Uses the older android.text ClipboardManager, whose setText puts plain text
			       // on the clipboard.
			       clipboard.setText(items[item]);
			   }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
}
