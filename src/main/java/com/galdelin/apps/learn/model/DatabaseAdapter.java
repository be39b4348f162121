/*
 * Wraps the app's SQLite database. It builds the database by running the statements of the
 * base.sql asset, migrates it on a version change while keeping favorites, and turns rows from the
 * phrase, category and favorite tables into Category and Phrase objects. Each query or update
 * method opens a handle through SQLiteOpenHelper, runs one statement, copies the results or
 * returns a count, then closes the cursor and the handle, so no connection outlives a call.
 * Favorites live in their own favorite table keyed by phrase_id, and phrase queries join it to
 * derive a 0/1 favorite flag.
 */
package com.galdelin.apps.learn.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdelin.apps.learn.LearnApp;
import com.galdelin.apps.learn.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DatabaseAdapter extends SQLiteOpenHelper {
    /**
     * Set only by the single-argument constructor. setupBasedataFromAssets reads it to open the
     * asset and to read the edition string.
     */
    private Context context;

    public DatabaseAdapter(Context context) {
        // Bumping DATABASE_VERSION makes SQLiteOpenHelper run onUpgrade on existing installs,
        // which rebuilds every table from base.sql.
        super(context, LearnApp.DATABASE_NAME, null, LearnApp.DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Passes a caller-chosen name, cursor factory and version to SQLiteOpenHelper instead of the
     * app defaults. The context field is not set here.
     */
    public DatabaseAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /** Build the database from the SQL script in assets */
        try {
            setupBasedataFromAssets(db);
        } catch (IOException e) {
            // setupBasedataFromAssets catches its own read errors, so only a failing close reaches
            // this catch. It is logged and not rethrown.
            LearnApp.dump("Can not setupBasedataFromAssets!");
        }
    }

    /**
     * The branch depends on whether a favorite table exists. With it, favorites are rows of
     * (playlist_id, phrase_id, weight). Without it, favorites are the older per-phrase favorite
     * column. The old table is renamed so that onCreate can recreate the name from base.sql while
     * the old data stays readable.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        LearnApp.dump("Update database from" + oldVersion + " to " + newVersion);

        /** Remove table */
        db.execSQL("DROP TABLE IF EXISTS category");

        /** Check structure */
        Boolean newStructure = _favoriteTableIsExist(db);

        /** Rename old table */
        if (newStructure) {
            LearnApp.dump("-----New database structure");
            // Dropping any leftover favorite_old first lets the rename succeed if an earlier
            // upgrade stopped before its final drop.
            db.execSQL("DROP TABLE IF EXISTS 'favorite_old'");
            // This frees the name favorite for base.sql to create again.
            db.execSQL("ALTER TABLE favorite RENAME TO favorite_old");
        } else {
            LearnApp.dump("-----Old database structure");
            db.execSQL("DROP TABLE IF EXISTS 'phrase_old'");
            // phrase is renamed rather than dropped, because its favorite column holds the only
            // record of the old favorites.
            db.execSQL("ALTER TABLE phrase RENAME TO phrase_old");
        }

        /** Create new db */
        onCreate(db);

        /** Restore favorite phrases */
        if (newStructure) {
            LearnApp.dump("INSERT INTO favorite (playlist_id, phrase_id, weight) SELECT playlist_id, phrase_id, weight FROM favorite_old");
            // Only the three listed columns are copied, so each restored row gets a new _id. For
            // example, old row (playlist 2, phrase 17, weight 3) comes back with the same three
            // values.
            db.execSQL("INSERT INTO favorite (playlist_id, phrase_id, weight) SELECT playlist_id, phrase_id, weight FROM favorite_old");
            db.execSQL("DROP TABLE IF EXISTS favorite_old");

        } else {
            LearnApp.dump("INSERT INTO favorite (phrase_id) SELECT _id FROM phrase_old WHERE favorite = 1");
            // Each old phrase with favorite = 1 becomes one favorite row holding only its id, so
            // playlist_id and weight take the new table's defaults. For example, phrase 17 flagged
            // 1 gives a row with phrase_id 17.
            db.execSQL("INSERT INTO favorite (phrase_id) SELECT _id FROM phrase_old WHERE favorite = 1");
            db.execSQL("DROP TABLE IF EXISTS phrase_old");
        }
    }

    /**
     * Asks sqlite_master for a table named favorite, and any returned row means it exists. A null
     * cursor counts as absent, and the cursor is closed in both non-null branches.
     */
    private Boolean _favoriteTableIsExist(SQLiteDatabase db) {
        String q = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'favorite'";

        Cursor cursor = db.rawQuery(q, null);
        Boolean result;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
                cursor.close();
            } else {
                result = false;
                cursor.close();
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Logs the statement before running it. The statement must not return rows, as with
     * SQLiteDatabase.execSQL.
     */
    public void execSQL(SQLiteDatabase db, String sql) {
        LearnApp.dump("Run " + sql);
        db.execSQL(sql);
    }

    /**
     * No selection arguments are passed, so every value must already be inside sql. The caller
     * owns the returned cursor and must close it.
     */
    public Cursor rawQuery(SQLiteDatabase db, String sql) {
        LearnApp.dump("Run " + sql);
        return db.rawQuery(sql, null);
    }

    private void setupBasedataFromAssets(SQLiteDatabase db) throws IOException {
        LearnApp.dump("Loading phrases...");

        InputStream assetsDB = null;
        BufferedReader reader = null;
        try {
            assetsDB = context.getAssets().open("base.sql");
            // Reading as UTF-8 keeps non-ASCII text in the script intact.
            reader = new BufferedReader(new InputStreamReader(assetsDB, "UTF-8"));
            String line;
            String sql = "";
            while ((line = reader.readLine()) != null) {
                sql += line + "\n";
                // Lines build up until the buffer holds a semicolon, and then the whole buffer
                // runs. For example, "CREATE TABLE t (" and "a INT);" are joined and executed
                // together. Lines after the last semicolon stay in sql and never run.
                if (sql.contains(";")) {
                    db.execSQL(sql);
                    sql = "";
                }
            }

            /** The Lite edition keeps only phrases with status 1 **/
            if (context.getString(R.string.app_edition).equalsIgnoreCase("lite")) {
                // This runs after the whole script, so the phrase table has already been created
                // and filled.
                db.execSQL("DELETE FROM phrase WHERE status <> 1;");
            }

        } catch (IOException e) {
            // A read error is logged and not rethrown, so the tables run before it stay built.
            LearnApp.dump(e.getMessage());

        } finally {
            // An IOException from either close escapes to onCreate.
            if (reader != null) {
                reader.close();
            }
            if (assetsDB != null) {
                assetsDB.close();
            }
        }

        LearnApp.dump("DONE loading phrases.");
    }

    /**
     * Rows are sorted by status descending, then weight ascending. For example, categories with
     * status 1 come before those with status 0, and within one status weight 2 comes before weight
     * 5. Column indexes 0 to 5 follow the select list order.
     */
    public List<Category> getCategories() {
        List<Category> categoryList = new ArrayList<Category>();
        String sql = "SELECT _id,english,thumbnail,status,tips,weight FROM category ORDER BY status DESC, weight ASC  ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = rawQuery(db, sql);

        // moveToFirst returns false on an empty result, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Category c = new Category();
                c.setId(cursor.getInt(0));
                c.setName(cursor.getString(1));
                c.setThumbnail(cursor.getString(2));
                c.setStatus(cursor.getInt(3));
                c.setTips(cursor.getString(4));
                c.setWeight(cursor.getInt(5));

                categoryList.add(c);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categoryList;
    }

    /**
     * Never returns null. When no category matches, the result is a new Category with whatever
     * defaults its constructor sets.
     */
    public Category getCategory(int categoryId) {
        String sql = "SELECT _id,english,thumbnail,status,tips,weight FROM category WHERE _id = '" + categoryId + "' ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = rawQuery(db, sql);
        Category c = new Category();
        if (cursor.moveToFirst()) {
            c.setId(cursor.getInt(0));
            c.setName(cursor.getString(1));
            c.setThumbnail(cursor.getString(2));
            c.setStatus(cursor.getInt(3));
            c.setTips(cursor.getString(4));
            c.setWeight(cursor.getInt(5));
        }

        cursor.close();
        db.close();

        return c;
    }

    /**
     * The LEFT JOIN keeps every phrase and sets favorite to 1 when a favorite row exists, else 0.
     * A phrase with several favorite rows, for example in different playlists, appears once per
     * row.
     */
    public List<Phrase> getPhrases() {
        List<Phrase> list = new ArrayList<Phrase>();
        String sql = "SELECT p._id, p.category_id, p.english, p.tips_male, p.tips_female, p.trans_p_male,"
                + "p.trans_p_female, p.trans_n_male, p.trans_n_female, CASE WHEN f.phrase_id IS NOT NULL THEN 1 ELSE 0 END AS favorite, p.voice, p.status FROM phrase p LEFT JOIN favorite f ON p._id = f.phrase_id ORDER BY p._id ASC ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = rawQuery(db, sql);

        if (cursor.moveToFirst()) {
            do {
                Phrase p = new Phrase();
                p.setId(cursor.getInt(0));
                p.setCategoryId(cursor.getInt(1));
                p.setTitle(cursor.getString(2));
                p.setMaleTips(cursor.getString(3));
                p.setFemaleTips(cursor.getString(4));
                p.setMalePhonetic(cursor.getString(5));
                p.setFemalePhonetic(cursor.getString(6));
                p.setMaleNative(cursor.getString(7));
                p.setFemaleNative(cursor.getString(8));
                // Index 9 is the computed favorite flag, not a stored column.
                p.setFavorite(cursor.getInt(9));
                p.setVoiceOver(cursor.getString(10));
                p.setStatus(cursor.getInt(11));

                list.add(p);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * currentVoice equal to "m" in any case selects the male native column, and any other value
     * selects the female one; it must not be null. The <> '' test drops phrases whose native text
     * is empty. It also drops NULL, since NULL <> '' is not true in SQL.
     */
    public List<Phrase> getPhrases(int categoryId, String currentVoice) {
        List<Phrase> list = new ArrayList<Phrase>();

        String whereCond;
        if (currentVoice.equalsIgnoreCase("m")) {
            whereCond = "AND p.trans_n_male <> '' ";
        } else {
            whereCond = "AND p.trans_n_female <> '' ";
        }

        String sql = "SELECT p._id, p.category_id, p.english, p.tips_male, p.tips_female, p.trans_p_male,"
                + "p.trans_p_female, p.trans_n_male, p.trans_n_female, CASE WHEN f.phrase_id IS NOT NULL THEN 1 ELSE 0 END AS favorite, p.voice, p.status FROM phrase p LEFT JOIN favorite f ON p._id = f.phrase_id WHERE p.category_id = '"
                + categoryId
                + "' "
                + whereCond
                + "ORDER BY p._id ASC ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = rawQuery(db, sql);

        if (cursor.moveToFirst()) {
            do {
                Phrase p = new Phrase();
                p.setId(cursor.getInt(0));
                p.setCategoryId(cursor.getInt(1));
                p.setTitle(cursor.getString(2));
                p.setMaleTips(cursor.getString(3));
                p.setFemaleTips(cursor.getString(4));
                p.setMalePhonetic(cursor.getString(5));
                p.setFemalePhonetic(cursor.getString(6));
                p.setMaleNative(cursor.getString(7));
                p.setFemaleNative(cursor.getString(8));
                p.setFavorite(cursor.getInt(9));
                p.setVoiceOver(cursor.getString(10));
                p.setStatus(cursor.getInt(11));

                list.add(p);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * String.valueOf turns a null termQuery into the text "null", so that word is searched for.
     * Doubling quotes turns "it's" into the pattern '%it''s%'. The term still acts as a LIKE
     * pattern, so % and _ inside it match any characters.
     */
    public List<Phrase> getPhrases(String termQuery, String currentVoice) {
        List<Phrase> list = new ArrayList<Phrase>();

        String whereCond;

        if (currentVoice.equalsIgnoreCase("m")) {
            whereCond = "AND p.trans_n_male <> '' ";
        } else {
            whereCond = "AND p.trans_n_female <> '' ";
        }

        /** Escape quotes so the search term stays inside the string literal */
        String escapedTerm = String.valueOf(termQuery).replace("'", "''");

        String sql = "SELECT p._id, p.category_id, p.english, p.tips_male, p.tips_female, p.trans_p_male,"
                + "p.trans_p_female, p.trans_n_male, p.trans_n_female, CASE WHEN f.phrase_id IS NOT NULL THEN 1 ELSE 0 END AS favorite, p.voice, p.status FROM phrase p LEFT JOIN favorite f ON p._id = f.phrase_id WHERE p.english LIKE '%"
                + escapedTerm + "%' " + whereCond + "ORDER BY p._id ASC ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = rawQuery(db, sql);

        if (cursor.moveToFirst()) {
            do {
                Phrase p = new Phrase();
                p.setId(cursor.getInt(0));
                p.setCategoryId(cursor.getInt(1));
                p.setTitle(cursor.getString(2));
                p.setMaleTips(cursor.getString(3));
                p.setFemaleTips(cursor.getString(4));
                p.setMalePhonetic(cursor.getString(5));
                p.setFemalePhonetic(cursor.getString(6));
                p.setMaleNative(cursor.getString(7));
                p.setFemaleNative(cursor.getString(8));
                p.setFavorite(cursor.getInt(9));
                p.setVoiceOver(cursor.getString(10));
                p.setStatus(cursor.getInt(11));

                list.add(p);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * The INNER JOIN keeps only phrases that have a favorite row, so the computed flag is always
     * 1. Rows are ordered by favorite weight, lowest first.
     */
    public List<Phrase> getFavoritePhrases() {
        List<Phrase> list = new ArrayList<Phrase>();
        String sql = "SELECT p._id, p.category_id, p.english, p.tips_male, p.tips_female, p.trans_p_male,"
                + "p.trans_p_female, p.trans_n_male, p.trans_n_female, CASE WHEN f.phrase_id IS NOT NULL THEN 1 ELSE 0 END AS favorite, p.voice, p.status FROM phrase p INNER JOIN favorite f ON p._id = f.phrase_id ORDER BY f.weight ASC ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = rawQuery(db, sql);

        if (cursor.moveToFirst()) {
            do {
                Phrase p = new Phrase();
                p.setId(cursor.getInt(0));
                p.setCategoryId(cursor.getInt(1));
                p.setTitle(cursor.getString(2));
                p.setMaleTips(cursor.getString(3));
                p.setFemaleTips(cursor.getString(4));
                p.setMalePhonetic(cursor.getString(5));
                p.setFemalePhonetic(cursor.getString(6));
                p.setMaleNative(cursor.getString(7));
                p.setFemaleNative(cursor.getString(8));
                p.setFavorite(cursor.getInt(9));
                p.setVoiceOver(cursor.getString(10));
                p.setStatus(cursor.getInt(11));

                list.add(p);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * favorit 0 deletes every favorite row for the phrase and returns how many were removed. Any
     * other value inserts a row with only phrase_id and returns the new row id, or -1 on failure
     * as SQLiteDatabase.insert does. Inserting twice adds a second row unless the table's schema
     * rejects it.
     */
    public long updateFavorite(Integer phraseId, Integer favorit) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result;

        if (favorit == 0) {
            /** Delete **/
            String where = "phrase_id=" + phraseId;
            result = db.delete("favorite", where, null);
        } else {
            /** Add **/
            ContentValues values = new ContentValues();
            values.put("phrase_id", phraseId);

            result = db.insert("favorite", null, values);
        }

        db.close();

        return result;
    }

    /**
     * Sets the weight on every favorite row of the phrase and returns the number of rows changed,
     * which is 0 when the phrase is not a favorite. The id is bound as an argument, not
     * concatenated.
     */
    public long updateWeightFavorite(Integer phraseId, Integer weight) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("weight", weight);

        /** Updating row **/
        int result = db.update("favorite", values, "phrase_id = ?", new String[]{String.valueOf(phraseId)});
        db.close();

        return result;
    }

    /**
     * Returns the _id of the first matching favorite row, not a 0/1 flag, and 0 when the phrase
     * has no favorite row.
     */
    public int getFavorite(Integer phraseId) {
        String sql = "SELECT _id FROM favorite WHERE phrase_id = " + phraseId;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = rawQuery(db, sql);

        int status = 0;
        if (cursor.moveToFirst()) {
            status = cursor.getInt(0);
        }

        cursor.close();
        db.close();

        return status;
    }

    /**
     * A null where clause removes every favorite row, for all phrases and playlists.
     */
    public int clearFavorite() {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete("favorite", null, null);
        db.close();

        return result;
    }

}
