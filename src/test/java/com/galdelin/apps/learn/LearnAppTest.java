/*
 * Checks LearnApp's preference helpers against the test application's default shared preferences:
 * the text-size bar maps onto a size, and the voice setting takes only two values.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LearnAppTest {

	private final SharedPreferences pref = Screens.prefs();

	@Test
	public void textSizeMapsTheSeekBarOntoSixteenToTwentyFour() {
		// Pairs of bar progress and expected size; 60 still reads 20, so values between the stops
		// do not move the size up.
		int[][] progressToSize = { { 0, 16 }, { 50, 20 }, { 60, 20 }, { 100, 24 } };
		for (int[] pair : progressToSize) {
			LearnApp.setCurrentFontSize(pref, pair[0]);
			assertEquals(pair[1], LearnApp.getCurrentRealFontSize(pref));
		}
		assertEquals(100, LearnApp.getCurrentFontSize(pref));
	}

	@Test
	public void voiceKeepsOnlyMaleOrFemale() {
		assertEquals("female", LearnApp.getCurrentVoiceOver(RuntimeEnvironment.getApplication(), pref));
		LearnApp.setVoiceOver(pref, "MALE");
		LearnApp.setVoiceOver(pref, "robot");
		assertEquals("MALE", LearnApp.getCurrentVoiceOver(RuntimeEnvironment.getApplication(), pref));
	}
}
