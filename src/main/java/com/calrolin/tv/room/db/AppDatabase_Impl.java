package com.calrolin.tv.room.db;

import androidx.emoji2.text.h_2;

import dao.FavoriteDao;

import dbschema.AppDatabaseOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import w4.g_2;

public final class AppDatabase_Impl extends AppDatabase {
    public volatile FavoriteDao favDaoInstance;

    @Override
    public final FavoriteDao favoriteDao() {
        // The volatile field plus the synchronized re-check give exactly one FavoriteDao per
        // database instance, even under concurrent first calls.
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
    public final g_2 d() {
        HashMap hashMap = new HashMap<>(0);
        HashMap hashMap2 = new HashMap<>(0);
        // Both maps are created empty with capacity 0.
        return new g_2(this, hashMap, hashMap2, "fav_channels", "ns_data", "notifications");
    }

    @Override
    public final List h(LinkedHashMap linkedHashMap) {
        // Returns a new empty list on every call, ignoring the argument.
        return new ArrayList();
    }

    @Override
    public final h_2 e() {
        return new AppDatabaseOpenHelper(this);
    }

    @Override
    public final Set k() {
        return new HashSet();
    }

    @Override
    public final Map l() {
        Map<Class<?>, List<Class<?>>> result = new HashMap<>();
        // FavoriteDao is the only key, mapped to an empty class list.
        result.put(FavoriteDao.class, Collections.<Class<?>>emptyList());
        return result;
    }
}
