/*
 * Writes a version-5 database by hand at the app's database path, with a category table plus each
 * test's statements, then opens it through DatabaseAdapter so the app upgrades it. upgrade checks
 * for the current version, three categories and eight phrases whatever the old tables held, and
 * the tests check which old favorites survive.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.galdelin.apps.learn.model.DatabaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	// Writes a version-5 database where the app keeps its own, then opens it as the app does.
	private static DatabaseAdapter upgrade(String... statements) {
		File file = RuntimeEnvironment.getApplication().getDatabasePath(LearnApp.DATABASE_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY, english TEXT)");
		for (String statement : statements) {
			db.execSQL(statement);
		}
		// The version written here is what the check below expects to see replaced by
		// DATABASE_VERSION.
		db.setVersion(5);
		db.close();

		DatabaseAdapter adapter = new DatabaseAdapter(RuntimeEnvironment.getApplication());
		assertEquals(LearnApp.DATABASE_VERSION, adapter.getReadableDatabase().getVersion());
		assertEquals(3, adapter.getCategories().size());
		assertEquals(8, adapter.getPhrases().size());
		return adapter;
	}

	@Test
	public void favoriteTableComesBackInItsOrder() {
		DatabaseAdapter adapter = upgrade("CREATE TABLE phrase (_id INTEGER PRIMARY KEY, english TEXT)",
				"CREATE TABLE favorite (_id INTEGER PRIMARY KEY, playlist_id INTEGER, phrase_id INTEGER, weight INTEGER)",
				"INSERT INTO favorite (playlist_id, phrase_id, weight) VALUES (1, 5, 1), (1, 2, 0), (1, 9, 2)");
		assertEquals(Arrays.asList("Good morning", "The menu, please", "Call a doctor"),
				DatabaseRulesTest.titles(adapter.getFavoritePhrases()));
	}

	@Test
	public void phrasesMarkedFavoriteInTheOldStructureBecomeFavorites() {
		DatabaseAdapter adapter = upgrade("CREATE TABLE phrase (_id INTEGER PRIMARY KEY, english TEXT, favorite INTEGER)",
				"INSERT INTO phrase VALUES (1, 'Hello', 1), (2, 'Good morning', 0), (7, 'Help!', 1)");
		List<String> favorites = DatabaseRulesTest.titles(adapter.getFavoritePhrases());
		// Sorted because the test fixes which phrases become favorites, not their order; phrase 2,
		// with flag 0, is left out.
		Collections.sort(favorites);
		assertEquals(Arrays.asList("Hello", "Help!"), favorites);
	}
}
