/*
 * Serves a system table of tables, made of nine fixed columns plus any extra columns, by querying
 * the connection with filter values on catalog, schema, name and type. getRows expands the filters
 * into catalog/schema/table pattern triples and runs one search per triple. It then builds one row
 * per table found, laid out by the merged column list. A search error is rethrown only when
 * shouldRethrow says so. Otherwise an ignorable error stops further searches and any other error
 * skips just that pattern.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class SysTablesTable extends SystemTable {

    @Override
    public void initColumns() throws Exception {
        // These positions must match the row.set indexes used in getRows.
        this.columns = new ColumnInfo2[9];
        this.columns[0] = stringColumn(0, "CatalogName", 255);
        this.columns[1] = stringColumn(1, "SchemaName", 255);
        this.columns[2] = stringColumn(2, "TableName", 512);
        this.columns[3] = stringColumn(3, "TableType", 512);
        this.columns[4] = stringColumn(4, "Description", 512);
        this.columns[5] = booleanColumn(5, "IsInsertable");
        this.columns[6] = booleanColumn(6, "IsUpdateable");
        this.columns[7] = booleanColumn(7, "IsDeletable");
        this.columns[8] = booleanColumn(8, "IsStandardTable");
        super.initColumns();
    }

    public SysTablesTable() throws Exception {
        super("sys_tables");
    }

    @Override
    protected MetadataOption getKind() {
        return MetadataOption.CustomizedSysTables;
    }

    @Override
    public ColumnInfo2[] getColumnInfo(QueryContext tracker) throws Exception {
        Connection2 con = tracker.getConnection();
        boolean includeExtraInfo = con.getBooleanProperty("IncludeExtraInfo", false);
        ExtraColumn[] properties = getExtraColumns(tracker);
        return mergeColumns(this.columns, properties);
    }

    @Override
    public List<ValueMapper> getRows(QueryContext tracker, StatementHandle stmt,
            ColumnDefinition tableNode, ExecuteOptions options)
            throws Exception {
        Connection2 con = tracker.getConnection();
        // A non-empty Tables property narrows catalog, schema and table to a single filter value
        // each instead of a list.
        boolean tablesonly = !StringUtils.isNullOrEmpty(con.getProperty("Tables"));

        String[] catalogs = tablesonly ? (new String[] { getFilterValue(tableNode, "CatalogName",
                options) } ) : getFilterValues(tableNode, "CatalogName", options);

        String[] schemas = tablesonly ? (new String[] { getFilterValue(tableNode, "SchemaName",
                options) } ) : getFilterValues(tableNode, "SchemaName", options);

        String[] tables = tablesonly ? (new String[] { getFilterValue(tableNode, "TableName",
                options) } ) : getFilterValues(tableNode, "TableName", options);

        // Table types always use the full list of filter values, whether or not Tables is set.
        String[] types = getFilterValues(tableNode, "TableType", options);
        TableSearchOptions config = new TableSearchOptions();
        config.expandCatalogSchemas = con.getOption(MetadataOption.ExpandCatalogSchemas, true);
        config.includeSystemTables = false;
        config.matchTable = true;
        config.matchCatalog = true;
        config.matchSchema = true;
        config.sortTables = con.getOption(MetadataOption.SortTables, true);
        config.includeDescription = true;

        List<TableInfo> tableSet = new ArrayList<TableInfo>();
        List patterns = combinePatterns(catalogs, schemas, tables);
        for (int i = 0; i < patterns.size(); i++) {
            // Each pattern is read as catalog, schema and table, in that order.
            String[] pattern = (String[]) patterns.get(i);
            try {
                TableInfo[] tableList = con.findTables(pattern[0], pattern[1],
                        pattern[2], types, config);
                tableSet.addAll(java.util.Arrays.asList(tableList));
            } catch (Exception ex) {
                if (shouldRethrow(tracker, stmt, ex)) {
                    throw ex;
                }
                // An ignorable error ends the search but keeps the tables already gathered; other
                // errors fall through to the next pattern.
                if (ErrorFactory2.isIgnorable(ex)) {
                    break;
                }
            }
        }
        // With nothing found, an empty list is returned before extra columns are looked up.
        if (tableSet.size() == 0) {
            return new ArrayList();
        }
        List tables2 = new ArrayList();
        ExtraColumn[] columns = getExtraColumns(tracker);
        ColumnInfo2[] tablesInfo = mergeColumns(this.columns, columns);
        HashMap index = indexColumns(tablesInfo);

        for (int i = 0; i < tableSet.size(); i++) {
            TableInfo curTable = tableSet.get(i);

            Vector row = new Vector(tablesInfo.length);
            // setSize fills the vector with nulls up to the column count, so set() works at any
            // index, including the extra columns.
            row.setSize(tablesInfo.length);
            // Views are reported as not insertable, updateable or deletable unless the table says otherwise.
            boolean readonlytable = StringUtils.equalsIgnoreCase("VIEW",
                    curTable.getType());
            row.set(0, curTable.getCatalog());
            row.set(1, curTable.getSchema());
            row.set(2, curTable.getName());
            row.set(3, curTable.getType());
            row.set(4, curTable.getDescription());
            // For a view the fallback passed to flagValue is "false"; for any other type it is
            // null.
            row.set(5, flagValue(curTable.getProperty("IsInsertable"),
                    readonlytable ? "false" : null));
            row.set(6, flagValue(curTable.getProperty("IsUpdateable"),
                    readonlytable ? "false" : null));
            row.set(7,
                    flagValue(curTable.getProperty("IsDeletable"),
                            readonlytable ? "false" : null));
            // Gives "true" only when the property parses as true; a missing property gives
            // "false".
            row.set(
                    8,
                    StringUtils.toBoolean(curTable.getProperty("IsStandardTable"), false)
                            ? "true" : "false");
            fillExtraValues(columns, row, curTable);

            tables2.add(newRow(index, row));
        }
        return tables2;
    }
}
