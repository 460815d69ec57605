/*
 * Concrete Room database that lazily creates a single FavoriteDao and registers the tables
 * fav_channels, ns_data and notifications for change tracking and clearing. It hands schema
 * creation and opening to AppDatabaseOpenHelper.
 */
package com.calrolin.tv.room.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLiteConnection;

import dao.FavoriteDao;

import dbschema.AppDatabaseOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    public volatile FavoriteDao favDaoInstance;

    @Override
    public final FavoriteDao favoriteDao() {
        // The fast path reads the volatile field without locking. The lock is taken only while the
        // field is still null, and the second check inside it stops two threads from each creating
        // a DAO.
        if (this.favDaoInstance != null) {
            return this.favDaoInstance;
        } else {
            synchronized (this) {
                if (this.favDaoInstance == null) {
                    this.favDaoInstance = new FavoriteDao(this);
                }
                return this.favDaoInstance;
            }
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no views. The listed names are
        // the tables that observers can watch.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "fav_channels", "ns_data", "notifications");
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public final RoomOpenDelegate createOpenDelegate() {
        return new AppDatabaseOpenHelper(this);
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> result = new HashMap<>();
        // FavoriteDao is registered with an empty list, so it needs no type converters.
        result.put(FavoriteDao.class, Collections.<Class<?>>emptyList());
        return result;
    }

    @Override
    public final void clearAllTables() {
        performClear(false, "fav_channels", "ns_data", "notifications");
    }

    /** Starts change tracking on a newly opened connection; the open delegate calls it from onOpen. */
    public final void initInvalidationTracker(SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
    }
}
