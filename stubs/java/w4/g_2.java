// Stand-in for the minified Room invalidation tracker: the tables it watches.
package w4;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class g_2 {
    public final t_2 database;
    public final List<String> tableNames;

    public g_2(t_2 database, Map shadowTables, Map viewTables, String... tableNames) {
        this.database = database;
        this.tableNames = Arrays.asList(tableNames);
    }
}
