/*
 * Describes and fills a two-column system table, Name and Type, that lists the table types a
 * connection reports. Rows come from the connection's TableTypeFilter, or from the defaults TABLE
 * and VIEW when it has none.
 */
package AlvaTia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class TableTypesTable extends SystemTable {
    public TableTypesTable() throws Exception {
        super("sys_tableTypes");
    }

    @Override
    public void initColumns() throws Exception {
        // Both columns are VARCHAR with size 50 and share the same catalog, schema and table
        // names. Each identifier is normalized when the context asks for normalized identifiers.
        columns = new ColumnInfo2[2];
        columns[0] = new ColumnMeta(
                0,
                context.normalizeIdentifiers ? DriverUtils.normalizeIdentifier("ExampleVendor") : "ExampleVendor",
                context.normalizeIdentifiers ? DriverUtils.normalizeIdentifier("MongoDB") : "MongoDB",
                context.normalizeIdentifiers ? DriverUtils.normalizeIdentifier(tableName) : tableName,
                context.normalizeIdentifiers ? DriverUtils.normalizeIdentifier(tableName) : tableName,
                context.normalizeIdentifiers ? DriverUtils.normalizeIdentifier("Name") : "Name",
                context.normalizeIdentifiers ? DriverUtils.normalizeIdentifier("Name") : "Name",
                Types.VARCHAR,
                0,
                50,
                0,
                0,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                (String) null,
                (String) null,
                (List) null
        );

        columns[1] = new ColumnMeta(
                1,
                context.normalizeIdentifiers ? DriverUtils.normalizeIdentifier("ExampleVendor") : "ExampleVendor",
                context.normalizeIdentifiers ? DriverUtils.normalizeIdentifier("MongoDB") : "MongoDB",
                context.normalizeIdentifiers ? DriverUtils.normalizeIdentifier(tableName) : tableName,
                context.normalizeIdentifiers ? DriverUtils.normalizeIdentifier(tableName) : tableName,
                context.normalizeIdentifiers ? DriverUtils.normalizeIdentifier("Type") : "Type",
                context.normalizeIdentifiers ? DriverUtils.normalizeIdentifier("Type") : "Type",
                Types.VARCHAR,
                0,
                50,
                0,
                0,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                (String) null,
                (String) null,
                (List) null
        );
        // The base initialization is called only after both column entries have been assigned.
        super.initColumns();
    }

    @Override
    public List<ValueMapper> getRows(QueryContext connection, StatementHandle colsGet, ColumnDefinition expr, ExecuteOptions options) throws Exception {
        Connection2 client = connection.getConnection();
        String[] types, views;
        // A filter supplies separate lists of table and view type names; without one, exactly two
        // rows are produced.
        TableTypeFilter filter = client.getTableTypeFilter();
        if (filter != null) {
            types = filter.getTableTypes();
            views = filter.getViewTypes();
        } else {
            types = new String[]{"TABLE"};
            views = new String[]{"VIEW"};
        }

        List<ValueMapper> result = new ArrayList<ValueMapper>();
        // The row values are added in column order, Name then Type, and the index map is handed to
        // newRow with each row.
        ColumnInfo2[] columns = selectColumns(this.columns, null);
        HashMap nameToIndex = indexColumns(columns);
        // Every table type name gets Type TABLE and every view type name gets Type VIEW. For
        // example, table types TABLE and SYSTEM TABLE with view type VIEW yield three rows: two
        // TABLE rows, then one VIEW row.
        for (int i = 0; i < types.length; i++) {
            Vector vector = new Vector(columns.length);
            vector.add(types[i]);
            vector.add("TABLE");
            result.add(newRow(nameToIndex, vector));
        }
        for (int i = 0; i < views.length; i++) {
            Vector vector = new Vector(columns.length);
            vector.add(views[i]);
            vector.add("VIEW");
            result.add(newRow(nameToIndex, vector));
        }

        return result;
    }
}
