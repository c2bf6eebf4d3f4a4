package AlvaTia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The temporary tables (name#TEMP) a connection keeps in memory rather than in MongoDB: an INSERT
 * into one adds a row of named values, and procedures read them (CreateUserTable reads the column
 * rows of its UserTableTempTable). They live as long as the connection.
 */
final class TempTables {
    private static final Map<ConnectionSettings2, Hashtable<String, List<Map<String, String>>>> TABLES =
            Collections.synchronizedMap(new WeakHashMap<ConnectionSettings2, Hashtable<String, List<Map<String, String>>>>());

    private TempTables() {
    }

    private static String key(String name) {
        String upper = name.toUpperCase();
        return upper.endsWith("#TEMP") ? upper.substring(0, upper.length() - 5) : upper;
    }

    /** The rows of the connection's temporary table, or null when it has none of that name. */
    static List<Map<String, String>> rows(ConnectionSettings2 session, String name) {
        Hashtable<String, List<Map<String, String>>> tables = TABLES.get(session);
        return tables == null || name == null ? null : tables.get(key(name));
    }

    /**
     * The operation of an INSERT into a temporary table (a table named name#TEMP), or null for an
     * INSERT into any other table.
     */
    static AbstractOperation insertOperation(ConnectionSettings2 session, MongoConnection2 connection, InsertStatement insert, ExecuteOptions options) {
        TableIdentifier table = insert.getTable();
        if (table == null || table.getName() == null || !table.getName().toUpperCase().endsWith("#TEMP") || insert.getValues() == null) {
            return null;
        }
        return new AbstractOperation(session, connection, insert, options) {
            @Override
            protected AlterColumnRequest execute() throws Exception {
                ProcedureCall.bind(this.node, this.queryOptions);
                ExpressionList<Column> columns = insert.getColumns();
                ExpressionList<Expression> values = insert.getValues();
                if (columns == null || columns.size() != values.size()) {
                    throw ErrorMessages.newError("The INSERT into {0} must name a column for each value.", table.getName());
                }
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 0; i < columns.size(); i++) {
                    Literal value = values.get(i).getValue();
                    row.put(columns.get(i).getName(), value == null || value.isNull() ? null : value.asString(null));
                }
                synchronized (TABLES) {
                    Hashtable<String, List<Map<String, String>>> tables = TABLES.get(this.session);
                    if (tables == null) {
                        tables = new Hashtable<String, List<Map<String, String>>>();
                        TABLES.put(this.session, tables);
                    }
                    List<Map<String, String>> rows = tables.get(key(table.getName()));
                    if (rows == null) {
                        rows = new ArrayList<Map<String, String>>();
                        tables.put(key(table.getName()), rows);
                    }
                    rows.add(row);
                }
                return new SuccessResult() {
                    @Override
                    public int getUpdateCount() {
                        return 1;
                    }
                };
            }
        };
    }
}
