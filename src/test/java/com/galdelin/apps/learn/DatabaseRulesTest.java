/*
 * Queries DatabaseAdapter directly on the application's database, with no screen involved.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galdelin.apps.learn.model.DatabaseAdapter;
import com.galdelin.apps.learn.model.Phrase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

	static List<String> titles(List<Phrase> phrases) {
		List<String> titles = new ArrayList<String>();
		for (Phrase phrase : phrases) {
			titles.add(phrase.getTitle());
		}
		return titles;
	}

	@Test
	public void voiceLeavesOutPhrasesWithoutItsNativeText() {
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList("Help!", "Call a doctor"), titles(db.getPhrases(3, "m")));
		assertEquals(Arrays.asList("Help!", "I am pregnant", "Call a doctor"), titles(db.getPhrases(3, "f")));
	}

	@Test
	public void liteEditionKeepsOnlyPhrasesOfStatusOne() {
		List<String> all = titles(new DatabaseAdapter(RuntimeEnvironment.getApplication()).getPhrases());
		// The no-argument query returns 8 phrases, and "See you later" is not among them.
		assertEquals(8, all.size());
		assertFalse(all.contains("See you later"));
	}
}
