/*
 * Room open delegate for version 1 of the favourites database. Creating makes the three tables
 * fav_channels, ns_data and notifications, dropping removes the same three, and every open hands
 * the connection to the database's invalidation tracker. Schema validation reports valid without
 * reading the connection.
 */
package dbschema;

import androidx.room.RoomOpenDelegate;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.calrolin.tv.room.db.AppDatabase_Impl;

/**
 * Schema of the favourites database: the tables that its invalidation tracker names.
 */
public class AppDatabaseOpenHelper extends RoomOpenDelegate {
    public final AppDatabase_Impl database;

    public AppDatabaseOpenHelper(AppDatabase_Impl database) {
        // Schema version 1, with the same string as both identity hash and legacy hash.
        super(1, "favorites_db_v1", "favorites_db_v1");
        this.database = database;
    }

    @Override
    public void createAllTables(SQLiteConnection connection) {
        // IF NOT EXISTS leaves tables that are already present untouched.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS fav_channels (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, link TEXT, logo TEXT)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS ns_data (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, body TEXT, time INTEGER)");
    }

    @Override
    public void dropAllTables(SQLiteConnection connection) {
        // Names the same three tables that createAllTables makes.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS fav_channels");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS ns_data");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS notifications");
    }

    @Override
    public void onCreate(SQLiteConnection connection) {
    }

    @Override
    public void onOpen(SQLiteConnection connection) {
        // Runs on each open so the tracker is set up for this connection.
        database.initInvalidationTracker(connection);
    }

    @Override
    public void onPreMigrate(SQLiteConnection connection) {
    }

    @Override
    public void onPostMigrate(SQLiteConnection connection) {
    }

    @Override
    public ValidationResult onValidateSchema(SQLiteConnection connection) {
        return new ValidationResult(true, null);
    }
}
