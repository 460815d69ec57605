package com.calrolin.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrolin.tv.room.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DatabaseTest extends AppTest {

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? ORDER BY name",
                new String[]{"table", "%sqlite%"})) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    @Test
    public void favoritesDatabaseOpensOnceWithItsTablesAndSurvivesAReopen() {
        AppDatabase db = AppDatabase.getInstance(startApp());
        assertSame(db, AppDatabase.getInstance(startApp()));
        assertSame(db.favoriteDao(), db.favoriteDao());
        SQLiteDatabase sql = db.getOpenHelperDatabase();
        assertEquals("[android_metadata, fav_channels, notifications, ns_data]", tables(sql).toString());
        sql.execSQL("INSERT INTO fav_channels (name, link) VALUES (?, ?)", new Object[]{"Sports 1", "https://x/1"});
        sql.close();

        AppDatabase.instance = null;
        SQLiteDatabase reopened = AppDatabase.getInstance(startApp()).getOpenHelperDatabase();
        try (Cursor c = reopened.rawQuery("SELECT name FROM fav_channels", null)) {
            c.moveToFirst();
            assertEquals("Sports 1", c.getString(0));
        }
        assertEquals("favorites_db", new java.io.File(reopened.getPath()).getName());
    }
}
