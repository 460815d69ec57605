package com.calrolin.tv.room.db;

import android.content.Context;

import dao.FavoriteDao;

import com.bumptech.glide.d_2;

import w4.q_2;
import w4.t_2;

public abstract class AppDatabase extends t_2 {
    /**
     * volatile lets the unsynchronized first check see a fully built instance, never a partly
     * constructed one.
     */
    public static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            // Singleton com double-checked locking.
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Uses the application context so the singleton never holds on to an Activity.
                    q_2 builder = d_2.k(
                            context.getApplicationContext(),
                            AppDatabase.class,
                            "favorites_db" // Nome do banco de dados
                    );

                    builder.n = false;
                    builder.o = true;

                    instance = (AppDatabase) builder.a();
                }
            }
        }
        return instance;
    }

    public abstract FavoriteDao favoriteDao();
}
