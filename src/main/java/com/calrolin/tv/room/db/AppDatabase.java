/*
 * Supplies one Room database for the whole process, stored under the name favorites_db, and hands
 * out its favorites DAO.
 */
package com.calrolin.tv.room.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import dao.FavoriteDao;

public abstract class AppDatabase extends RoomDatabase {
    public static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            // Singleton com double-checked locking.
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(
                            context.getApplicationContext(),
                            AppDatabase.class,
                            "favorites_db" // Nome do banco de dados
                    );

                    // With no matching migration, a schema version change drops and recreates the
                    // tables, so stored rows are lost rather than the open failing.
                    builder.fallbackToDestructiveMigration(true);
                    // Lets DAO calls run on the main thread without Room throwing.
                    builder.allowMainThreadQueries();

                    instance = builder.build();
                }
            }
        }
        return instance;
    }

    public abstract FavoriteDao favoriteDao();
}
