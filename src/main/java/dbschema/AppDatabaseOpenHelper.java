package dbschema;

import android.database.sqlite.SQLiteDatabase;

import androidx.emoji2.text.h_2;

import com.calrolin.tv.room.db.AppDatabase_Impl;

/**
 * Schema of the favourites database: the tables that its invalidation tracker names.
 */
public class AppDatabaseOpenHelper extends h_2 {
    public final AppDatabase_Impl database;

    public AppDatabaseOpenHelper(AppDatabase_Impl database) {
        super(1);
        this.database = database;
    }

    @Override
    public void createAllTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS fav_channels (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, link TEXT, logo TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ns_data (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, body TEXT, time INTEGER)");
    }

    @Override
    public void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS fav_channels");
        db.execSQL("DROP TABLE IF EXISTS ns_data");
        db.execSQL("DROP TABLE IF EXISTS notifications");
    }
}
