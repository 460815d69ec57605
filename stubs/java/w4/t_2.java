// Stand-in for the minified Room database base class (RoomDatabase): only what AppDatabase,
// AppDatabase_Impl and their helpers call, on the framework's SQLite.
package w4;

import android.database.sqlite.SQLiteDatabase;

import androidx.emoji2.text.h_2;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class t_2 {
    private SQLiteDatabase database;
    private g_2 invalidationTracker;

    /** Invalidation tracker over the database's tables. */
    public abstract g_2 d();

    /** Open delegate that creates and drops the tables. */
    public abstract h_2 e();

    /** Auto migrations for the given specs. */
    public abstract List h(LinkedHashMap specs);

    /** Auto migration spec classes. */
    public abstract Set k();

    /** DAO classes with the type converters each needs. */
    public abstract Map l();

    /** Opens the named database file through the open delegate; called once by the builder. */
    final void open(android.content.Context context, String name, boolean dropOnVersionChange) {
        h_2 delegate = e();
        SQLiteDatabase db = context.openOrCreateDatabase(name, android.content.Context.MODE_PRIVATE, null);
        int current = db.getVersion();
        if (current != delegate.version) {
            db.beginTransaction();
            try {
                if (current != 0) {
                    if (!dropOnVersionChange) {
                        throw new IllegalStateException("No migration from " + current + " to " + delegate.version);
                    }
                    delegate.dropAllTables(db);
                }
                delegate.createAllTables(db);
                db.setVersion(delegate.version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        database = db;
        invalidationTracker = d();
    }

    /** The open database, for the DAOs. */
    public final SQLiteDatabase getOpenHelperDatabase() {
        return database;
    }

    public final g_2 getInvalidationTracker() {
        return invalidationTracker;
    }
}
