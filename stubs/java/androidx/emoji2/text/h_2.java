// Stand-in for the minified Room open delegate: the schema version and its table statements.
package androidx.emoji2.text;

import android.database.sqlite.SQLiteDatabase;

public abstract class h_2 {
    public final int version;

    protected h_2(int version) {
        this.version = version;
    }

    public abstract void createAllTables(SQLiteDatabase db);

    public abstract void dropAllTables(SQLiteDatabase db);
}
