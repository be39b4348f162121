/*
 * Robolectric tests of PhraseFragment playback. Before each test, every raw clip is registered
 * with ShadowMediaPlayer as lasting 500 ms. Each test opens category 1 and, after running the main
 * looper, checks which clip fragment.audioPlayer holds and whether it is playing. Time is advanced
 * by hand, so a clip ends only when the test idles the looper past its 500 ms.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	private PhraseFragment fragment;

	@Before
	public void registerClips() throws Exception {
		// Reflection over R.raw yields each clip's resource id, registered under the
		// android.resource URI for this package.
		for (Field clip : R.raw.class.getFields()) {
			// MediaInfo(500, 0) gives a 500 ms duration and no preparation delay, so playback
			// starts as soon as the looper runs.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.galdelin.apps.learn/"
					+ clip.getInt(null)), new ShadowMediaPlayer.MediaInfo(500, 0));
		}
	}

	private PhraseFragment openGreetings() {
		// Normal mode, category 1, with no search term.
		fragment = Screens.detail(Screens.open(LearnApp.ACTION_NORMAL, 1, null));
		return fragment;
	}

	// The player now playing, checked to play this clip.
	private MediaPlayer playing(int clip) {
		// Idles first so that playback posted to the main looper has started before it is checked.
		Screens.idle();
		assertEquals(clip, shadowOf(fragment.audioPlayer).getSourceResId());
		assertTrue(fragment.audioPlayer.isPlaying());
		return fragment.audioPlayer;
	}

	@Test
	public void tapOnAnExpandedPhrasePlaysTheVoicesClipOnce() {
		// Auto-play is turned off so that expanding the group plays nothing and only the tap
		// starts a clip.
		LearnApp.setCurrentAutoPlay(Screens.prefs(), false);
		LearnApp.setVoiceOver(Screens.prefs(), LearnApp.KEY_MALE);
		openGreetings().mExpandableListView.expandGroup(0);
		View child = Screens.row(fragment, 1);

		child.performClick();
		MediaPlayer player = playing(R.raw.hello_m);
		child.performClick();
		// A second tap replays on the same player object rather than creating a new one.
		assertSame(player, playing(R.raw.hello_m));
	}

	@Test
	public void expandingPlaysOnlyWithAutoPlay() {
		// With the default preferences, expanding plays the female clip, showing that auto-play is
		// on by default and the voice is female.
		openGreetings().mExpandableListView.expandGroup(0);
		playing(R.raw.hello_f);
		fragment.mExpandableListView.expandGroup(1);
		MediaPlayer player = playing(R.raw.good_morning_f);

		LearnApp.setCurrentAutoPlay(Screens.prefs(), false);
		fragment.mExpandableListView.expandGroup(2);
		// With auto-play off, expanding group 2 leaves the old player still holding group 1's
		// clip.
		assertSame(player, playing(R.raw.good_morning_f));
	}

	@Test
	public void playAllPlaysEachPhraseInTurnUntilStopped() {
		View play = openGreetings().getView().findViewById(R.id.buttonPlayPhrase);
		play.performClick();
		assertEquals("Pause", Screens.text(fragment.getView(), R.id.textViewNavTitle));
		assertEquals(R.drawable.ic_playall_stop, Screens.image(fragment.getView(), R.id.buttonPlayPhrase));

		// The category has three phrases, so play-all wraps round: i % 3 expands groups 0, 1, 2
		// and then 0 again.
		int[] clips = { R.raw.hello_f, R.raw.good_morning_f, R.raw.glad_to_meet_you_f, R.raw.hello_f };
		for (int i = 0; i < clips.length; i++) {
			playing(clips[i]);
			assertTrue(fragment.mExpandableListView.isGroupExpanded(i % 3));
			// 500 ms is the clip length, so the clip has just ended.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// A second's pause follows each clip, and the screen answers during it.
			assertFalse(fragment.audioPlayer.isPlaying());
			if (i < clips.length - 1) {
				// Skipped after the last clip, so the loop ends during a pause and the next click
				// stops play-all there.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			}
		}

		// Stopping during the pause clears the player at once, and a further 1000 ms starts
		// nothing.
		play.performClick();
		assertNull(fragment.audioPlayer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(fragment.audioPlayer);
		assertEquals("Play all", Screens.text(fragment.getView(), R.id.textViewNavTitle));
		assertEquals(R.drawable.ic_playall, Screens.image(fragment.getView(), R.id.buttonPlayPhrase));

		play.performClick();
		// Restarting plays group 1, the phrase after group 0, which was the last one played.
		playing(R.raw.good_morning_f);
		// Clicking a phrase row while play-all runs stops it and clears the player.
		fragment.mExpandableListView.performItemClick(Screens.row(fragment, 1), 1, 1);
		assertNull(fragment.audioPlayer);
	}
}
