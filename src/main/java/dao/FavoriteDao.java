package dao;

import com.calrolin.tv.room.db.AppDatabase_Impl;

/**
 * Access to the favourites tables of one database.
 */
public class FavoriteDao {
    public final AppDatabase_Impl database;

    public FavoriteDao(AppDatabase_Impl database) {
        this.database = database;
    }
}
