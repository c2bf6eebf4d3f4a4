package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * sys_tablecolumns: the columns of the tables and views the WHERE clause names (CatalogName, SchemaName,
 * TableName, ColumnName; LIKE patterns allowed), as the provider reads them from the collections. A table
 * that does not exist has no columns.
 */
class SysTableColumnsTable extends SystemTable {
    SysTableColumnsTable() {
        super("sys_tablecolumns");
    }

    @Override
    public void initColumns() throws Exception {
        columns = new ColumnInfo2[17];
        columns[0] = stringColumn(0, "CatalogName", 255);
        columns[1] = stringColumn(1, "SchemaName", 255);
        columns[2] = stringColumn(2, "TableName", 512);
        columns[3] = stringColumn(3, "ColumnName", 512);
        columns[4] = intColumn(4, "DataType");
        columns[5] = stringColumn(5, "DataTypeName", 255);
        columns[6] = intColumn(6, "Length");
        columns[7] = intColumn(7, "DisplaySize");
        columns[8] = intColumn(8, "NumericPrecision");
        columns[9] = intColumn(9, "NumericScale");
        columns[10] = booleanColumn(10, "IsNullable");
        columns[11] = stringColumn(11, "Description", 4000);
        columns[12] = intColumn(12, "Ordinal");
        columns[13] = booleanColumn(13, "IsAutoIncrement");
        columns[14] = booleanColumn(14, "IsGeneratedColumn");
        columns[15] = booleanColumn(15, "IsReadOnly");
        columns[16] = booleanColumn(16, "IsKey");
        super.initColumns();
    }

    @Override
    public List<ValueMapper> getRows(QueryContext context, StatementHandle statement, ColumnDefinition query,
                                     ExecuteOptions options) throws Exception {
        Connection2 connection = context.getConnection();
        List<ValueMapper> rows = new ArrayList<ValueMapper>();
        HashMap index = indexColumns(columns);
        NameFilter columnFilter = getNameFilter(query, "ColumnName", options);
        TableSearchOptions search = new TableSearchOptions();
        TableInfo[] tables;
        try {
            tables = connection.findTables(getFilterValue(query, "CatalogName", options),
                    getFilterValue(query, "SchemaName", options), getFilterValue(query, "TableName", options), null,
                    search);
        } catch (Exception ex) {
            if (shouldRethrow(context, statement, ex)) {
                throw ex;
            }
            return rows;
        }
        for (TableInfo table : tables) {
            ColumnInfo2[] found;
            try {
                found = connection.findColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
            } catch (Exception ex) {
                if (shouldRethrow(context, statement, ex)) {
                    throw ex;
                }
                return rows;
            }
            for (int i = 0; i < found.length; i++) {
                ColumnInfo2 c = found[i];
                if (columnFilter.exactName != null && !StringUtils.equalsIgnoreCase(columnFilter.exactName, c.getName())
                        || columnFilter.pattern != null && !StringUtils.matchesFilter(columnFilter.pattern, c.getName())) {
                    continue;
                }
                Vector values = new Vector(columns.length);
                values.setSize(columns.length);
                values.set(0, table.getCatalog());
                values.set(1, table.getSchema());
                values.set(2, table.getName());
                values.set(3, c.getName());
                values.set(4, String.valueOf(c.getDataType()));
                values.set(5, c.getTypeName() != null ? c.getTypeName() : MetadataResults.typeName(c.getDataType()));
                values.set(6, String.valueOf(c.getColumnSize()));
                values.set(7, String.valueOf(c.getDisplaySize()));
                values.set(8, String.valueOf(c.getPrecision()));
                values.set(9, String.valueOf(c.getScale()));
                values.set(10, String.valueOf(c.isNullable()));
                values.set(11, c.getDescription());
                values.set(12, String.valueOf(i + 1));
                values.set(13, String.valueOf(c.isAutoIncrement()));
                values.set(14, String.valueOf(c.isGenerated()));
                values.set(15, String.valueOf(c.isReadOnly()));
                values.set(16, String.valueOf(c.isKey()));
                rows.add(newRow(index, values));
            }
        }
        return rows;
    }
}
