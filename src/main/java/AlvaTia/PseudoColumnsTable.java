package AlvaTia;

import java.util.List;

final class PseudoColumnsTable extends AbstractTableMetadata {
    private TableDescriptor tableInfo;

    public PseudoColumnsTable(MongoConnection2 conn, String tableName) throws Exception {
        super(conn, tableName);
    }

    @Override
    protected ColumnInfo[] listColumns(String dbName, String tableCat, TableType sc) {
        tableInfo = TableDescriptor.forTable(TableIdentifier.parse(tableCat).getName(), connection.getDatabase());
        String tableName = tableInfo.name;
        PathNode tableItem = tableInfo.tableItem;
        DocumentCursor dbi;
        if (this.cursor != null)
            dbi = this.cursor;
        else {
            if (config.queryOptions.isEnabled() || config.useQueryCursor)
                dbi = new QueryCursor(connection, dbName, tableName);
            else if (config.sampleSize == -1)
                dbi = new FullScanCursor(connection, dbName, tableName);
            else
                dbi = new SampledCursor(connection, dbName, tableName);
        }

        String tblPath = null;

        //Find the nearest ancestor with an array or collection type
        for (PathNode item2 = PathNode.firstLeaf(tableItem); item2.parent != null; ) {
            item2 = item2.parent;
            String cpath = PathNode.buildPath(item2, config.separator);
            try {
                TableType sc2 = MongoSqlUtils.getTableType(connection.getDatabase(), dbName, cpath);
                if (sc2 == TableType.ArrayObject || sc2 == TableType.Collection) {
                    tblPath = cpath;
                    break;
                }
            } catch (Exception ignore) {
                break;
            }
        }
        boolean topLevelArray = StringUtils.areEqual(tblPath, tableItem.name) && !config.flattenArrays;
        ElementDef types = buildColumnsFromCursor(dbi, tableItem, tableCat, topLevelArray);
        List columns = buildColumnList(types, catalog, dbName, true);

        AttributeDef columnDef = new AttributeDef(AbstractTableMetadata.quoteName(config.pathColumnName, config.separator), true);
        columnDef.description = "This is a pseudo-column.";
        columnDef.pseudo = true;
        columnDef.typeCounts[16]++;
        columns.add(AbstractTableMetadata.columnFactory.create(columns.size(), catalog, dbName, tableCat, true, columnDef, connection));

        if (!config.flattenArrays) {
            columnDef = new AttributeDef(AbstractTableMetadata.quoteName(config.keyColumnName, config.separator), true);
            columnDef.description = "This is a pseudo-column.";
            columnDef.pseudo = true;
            columnDef.typeCounts[16]++;
            columns.add(AbstractTableMetadata.columnFactory.create(columns.size(), catalog, dbName, tableCat, true, columnDef, connection));
            //Foreign key column.
            columnDef = new AttributeDef(AbstractTableMetadata.quoteName(config.parentKeyColumnName, config.separator), false);
            columnDef.description = "This is a pseudo-column.";
            columnDef.pseudo = true;
            columnDef.typeCounts[16]++;
            if (!StringUtils.isNullOrEmpty(tblPath) && !topLevelArray)
                columnDef.reference = StringUtils.format("[{0}].[{1}]", new String[]{tblPath, config.keyColumnName});

            columns.add(AbstractTableMetadata.columnFactory.create(columns.size(), catalog, dbName, tableCat, true, columnDef, connection));
        }

        return (ColumnInfo[]) columns.toArray(new ColumnInfo[0]);
    }

    @Override
    protected ColumnInfo[] fetchRows(String tableCat, Object metadata) {
        try {
            return new RowFetcher(connection.getDatabase(), connection, catalog).fetch(tableCat, metadata);
        } catch (Exception e) {
            throw ErrorFactory2.toRuntime(ErrorMessages.newErrorWithCause(e, StringUtils.getMessage(e)));
        }
    }

    private void addColumnsFromValue(ElementDef values, DocumentBuilder value, PathNode pattern) {
        //Skip values that are not on the path
        if (!value.name.equals(pattern.name) && (value.parent == null || value.parent.type != 4))
            return;
        //If this is the last part of the path add all fields to the table
        if (pattern.terminal) {
            for (int i = 0; i < value.childCount(); i++) {
                DocumentBuilder ttd = value.child(i);
                if (value.type == 3 && ttd.type == 4)
                    addArrayColumns(values, ttd);
                else
                    addNestedColumns(values, ttd, config.includeAllColumns);
            }
            return;
        }
        //Documents move on to the next part of the path
        PathNode nextPattern = value.type == 3 ? pattern.children.get(0) : pattern;
        if (value.type == 3 || value.type == 4) {
            for (int i = 0; i < value.childCount(); i++)
                addColumnsFromValue(values, value.child(i), nextPattern);
        }
    }

    @Override
    protected void addNestedColumns(ElementDef values, DocumentBuilder value, boolean allColumns) {
        if (3 == value.type) {
            for (int i = 0; i < value.childCount(); i++) {
                DocumentBuilder child = value.child(i);
                //Skip arrays
                if (child.type != 4)
                    addNestedColumns(values, child, allColumns);
            }
        } else {
            super.addNestedColumns(values, value, allColumns);
        }
    }

    @Override
    protected void collectFieldPaths(ElementDef parent, DocumentBuilder values) {
        //Only arrays are collected
        if (values.type != 4)
            return;
        for (int i = 0; i < values.childCount(); i++) {
            DocumentBuilder ttd = values.child(i);
            if (ttd.type == 3)
                addNestedColumns(parent, ttd, config.includeAllColumns);
            else {
                String cname = getFieldPathName(ttd, config);
                AttributeDef columnDef = parent.findAttribute(cname);
                if (columnDef == null) {
                    columnDef = new AttributeDef(cname, false);
                    parent.attributes.add(columnDef);
                }
                columnDef.typeCounts[ttd.type & 0xFF]++;
                if (config.computeColumnSizes) {
                    valueWriter.write(ttd);
                    String val = (String) valueWriter.getResult();
                    columnDef.maxLength = Math.max(columnDef.maxLength, val.length());
                }
            }
        }
    }

    @Override
    protected String getFieldPathName(DocumentBuilder ttd, ConnectionConfig settings) {
        String columnName = getFullPath(ttd, true, settings);
        boolean scalar = ttd.type != 4 && ttd.type != 3 && ttd.parent.type == 4;
        PathNode item = tableInfo.tableItem;
        StringBuilder itemName = new StringBuilder();

        //Build the table's path prefix so it can be cut from the column name
        do {
            if (itemName.length() > 0)
                itemName.append(settings.separator);
            item = item.children.get(0);

            if (scalar && item.children == null)
                break;

            itemName.append(AbstractTableMetadata.quoteName(item.name, settings.separator));
        } while (!(scalar && item.children.get(0).children == null) && item.children != null && item.children.size() > 0);
        if (itemName.length() > 0)
            itemName.append(settings.separator);

        return columnName.substring(itemName.length());
    }

    private ElementDef buildColumnsFromCursor(DocumentCursor dbi, PathNode tableItem, String tblName, boolean foreignKey) {
        boolean first = true;
        ElementDef types = new ElementDef(tblName, TableType.ArrayObject);
        while (true) {
            boolean record = false;
            try {
                record = dbi.isReady();
            } catch (Exception e) {
                connection.log(StringUtils.getMessage(e), 0);
            }
            if (!record)
                break;

            DocumentBuilder doc = dbi.getStatus();

            if (first) {
                first = false;

                DocumentBuilder idValue = doc.field("_id");
                AttributeDef idDef = new AttributeDef(quoteName(config.idColumnName, config.separator), true);
                idDef.description = "This is a pseudo-column.";
                idDef.pseudo = true;
                idDef.typeCounts[idValue.type & 0xFF]++;
                if (config.computeColumnSizes) {
                    valueWriter.write(idValue);
                    String val = (String) valueWriter.getResult();
                    idDef.maxLength = Math.max(idDef.maxLength, val.length());
                }

                if (foreignKey) {
                    //Add a link to the parent table
                    idDef.reference = StringUtils.format("[{0}].[{1}]", new String[]{tableItem.name, "_id"});
                }
                types.attributes.add(idDef);
            }

            for (int i = 0; i < doc.childCount(); i++)
                addColumnsFromValue(types, doc.child(i), tableItem.children.get(0));

        }

        return types;
    }
}
