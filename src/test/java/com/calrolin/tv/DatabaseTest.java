/*
 * Checks the favorites database through its singleton. Two startApp() calls must yield the same
 * AppDatabase and the same DAO, and the schema must hold the expected tables. A write made inside
 * a transaction must reach an invalidation observer. After the static instance is cleared, a new
 * instance must open the same file and still see the row.
 */
package com.calrolin.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.Cursor;

import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.calrolin.tv.room.db.AppDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class DatabaseTest extends AppTest {

    /**
     * Lists table names in name order. The NOT LIKE pattern drops every table whose name contains
     * sqlite, so only the app's tables, android_metadata and room_master_table remain.
     */
    private static List<String> tables(SupportSQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? ORDER BY name",
                new Object[]{"table", "%sqlite%"})) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    @Test
    public void favoritesDatabaseOpensOnceWithItsTablesAndSurvivesAReopen() throws Exception {
        AppDatabase db = AppDatabase.getInstance(startApp());
        assertSame(db, AppDatabase.getInstance(startApp()));
        assertSame(db.favoriteDao(), db.favoriteDao());
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        assertEquals("[android_metadata, fav_channels, notifications, ns_data, room_master_table]", tables(sql).toString());
        Set<String> changed = new HashSet<>();
        db.getInvalidationTracker().addObserver(new InvalidationTracker.Observer("fav_channels") {
            @Override public void onInvalidated(Set<String> tables) { changed.addAll(tables); }
        });
        db.runInTransaction(() -> sql.execSQL("INSERT INTO fav_channels (name, link) VALUES (?, ?)",
                new Object[]{"Sports 1", "https://x/1"}));
        // The observer can be told after the transaction has returned, so the test polls for the
        // change instead of asserting right after the insert.
        waitFor(() -> changed.contains("fav_channels"));
        db.close();

        // Clearing the static singleton makes getInstance build a new database object, and that
        // object has to reopen the file on disk because the old one is closed.
        AppDatabase.instance = null;
        SupportSQLiteDatabase reopened = AppDatabase.getInstance(startApp()).getOpenHelper().getWritableDatabase();
        try (Cursor c = reopened.query("SELECT name FROM fav_channels")) {
            c.moveToFirst();
            assertEquals("Sports 1", c.getString(0));
        }
        // Checking the file name ties the reopened data to the name the database is opened under.
        assertEquals("favorites_db", new java.io.File(reopened.getPath()).getName());
    }
}
