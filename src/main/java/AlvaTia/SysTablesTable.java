package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class SysTablesTable extends SystemTable {

    @Override
    public void initColumns() throws Exception {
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
    protected MetaOption getKind() {
        return MetaOption.CustomizedSysTables;
    }

    @Override
    public ColumnInfo2[] getColumnInfo(QueryContext tracker) throws Exception {
        Connection2 con = (Connection2) ((ConnectionQueryContext) tracker).getConnection();
        boolean includeExtraInfo = con.getBooleanProperty("IncludeExtraInfo", false);
        ExtraColumn[] properties = getExtraColumns(getExtraInfoSource(tracker), includeExtraInfo);
        return mergeColumns(this.columns, properties);
    }

    @Override
    public List<ValueMapper> getTables(QueryContext tracker, StatementHandle stmt,
            ColumnDefinition tableNode, ExecuteOptions options)
            throws Exception {
        Connection2 con = (Connection2) ((ConnectionQueryContext) tracker).getConnection();
        boolean tablesonly = ConfigParser.isSet(con, "Tables");

        String[] catalogs = tablesonly ? (new String[] { getPattern(tableNode, "CatalogName",
                options) } ) : getPatterns(tableNode, "CatalogName", options);

        String[] schemas = tablesonly ? (new String[] { getPattern(tableNode, "SchemaName",
                options) } ) : getPatterns(tableNode, "SchemaName", options);

        String[] tables = tablesonly ? (new String[] { getPattern(tableNode, "TableName",
                options) } ) : getPatterns(tableNode, "TableName", options);

        String[] types = getValues(tableNode, "TableType", options);
        TableSearchOptions config = new TableSearchOptions();
        config.expandCatalogSchemas = con.getOption(MetaOption.ExpandCatalogSchemas, true);
        config.includeSystemTables = false;
        config.matchTable = true;
        config.matchCatalog = true;
        config.matchSchema = true;
        config.sortTables = con.getOption(MetaOption.SortTables, true);
        config.includeDescription = true;

        TableSet tableSet = new TableSet();
        List patterns = combinePatterns(catalogs, schemas, tables);
        for (int i = 0; i < patterns.size(); i++) {
            String[] pattern = (String[]) patterns.get(i);
            try {
                TableInfo[] tableList = con.findTables(pattern[0], pattern[1],
                        pattern[2], types, config);
                tableSet.addAll(tableList);
            } catch (Exception ex) {
                if (shouldRethrow(tracker, stmt, ex)) {
                    throw ex;
                }
                if (ErrorFactory2.isCancellation(ex)) {
                    return new ArrayList();
                }
            }
        }
        if (tableSet.size() == 0) {
            return new ArrayList();
        }
        List tables2 = new ArrayList();
        ExtraColumn[] columns = getExtraColumns(getExtraInfoSource(
                tracker), con.getBooleanProperty("IncludeExtraInfo", false));
        ColumnInfo2[] tablesInfo = mergeColumns(this.columns, columns);
        HashMap index = indexColumns(tablesInfo);

        for (int i = 0; i < tableSet.size(); i++) {
            TableInfo curTable = tableSet.get(i);

            Vector row = new Vector(tablesInfo.length);
            row.setSize(tablesInfo.length);
            // Views are reported as not insertable, updateable or deletable unless the table says otherwise.
            boolean readonlytable = StringUtils.equalsIgnoreCase("VIEW",
                    curTable.getType());
            row.set(0, curTable.getCatalog());
            row.set(1, curTable.getSchema());
            row.set(2, curTable.getName());
            row.set(3, curTable.getType());
            row.set(4, curTable.getDescription());
            row.set(5, flagValue(curTable.getProperty("IsInsertable"),
                    readonlytable ? "false" : null));
            row.set(6, flagValue(curTable.getProperty("IsUpdateable"),
                    readonlytable ? "false" : null));
            row.set(7,
                    flagValue(curTable.getProperty("IsDeletable"),
                            readonlytable ? "false" : null));
            row.set(
                    8,
                    StringUtils.toBoolean(curTable.getProperty("IsStandardTable"), false)
                            ? "true" : "false");
            addExtraValues(columns, row, curTable);

            HashItem rowItem = new HashItem(false, index, row, null);
            AttributeItem entry = new AttributeItem("", rowItem);
            tables2.add(new ResultRow(entry, true));
        }
        return tables2;
    }
}
