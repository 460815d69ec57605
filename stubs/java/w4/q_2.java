// Stand-in for the minified Room database builder: n = requireMigration, o = allowMainThreadQueries,
// a() = build.
package w4;

import android.content.Context;

public final class q_2 {
    public boolean n = true;
    public boolean o = false;

    private final Context context;
    private final Class<?> klass;
    private final String name;

    public q_2(Context context, Class<?> klass, String name) {
        this.context = context;
        this.klass = klass;
        this.name = name;
    }

    /** Creates {@code <class>_Impl}, as Room names its generated class, and opens its database. */
    public t_2 a() {
        try {
            t_2 db = (t_2) Class.forName(klass.getName() + "_Impl").getDeclaredConstructor().newInstance();
            db.open(context, name, !n);
            return db;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + klass.getName() + "_Impl", e);
        }
    }
}
