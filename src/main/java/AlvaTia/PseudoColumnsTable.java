/*
 * Works out the column list for a table that lives at a path inside a collection's documents.
 * getColumns resolves the table path, picks a document source, samples documents into an
 * ElementDef of column statistics, then appends an index pseudo-column and, unless arrays are
 * flattened, two parent-id pseudo-columns. The recursive helpers walk each sampled document along
 * the table path, collecting the fields at the table's level, skipping nested arrays and trimming
 * the table's own path prefix off column names. tableInfo is set at the start of getColumns and
 * read by buildName, so getColumns must run before any name is built.
 */
package AlvaTia;

import java.util.List;

final class PseudoColumnsTable extends AbstractMetaQuery {
    private TableDescriptor tableInfo;

    public PseudoColumnsTable(MongoConnection2 conn, String tableName) throws Exception {
        super(conn, tableName);
    }

    @Override
    protected ColumnInfo2[] getColumns(String dbName, String tableCat, CatalogQuery sc) throws Exception {
        tableInfo = TableDescriptor.forTable(new TableIdentifier(null, dbName, tableCat), connection.getContext());
        String tableName = tableInfo.name;
        PathNode tableItem = tableInfo.tableItem;
        StatusProvider dbi;
        // A status provider already set on this query is reused; otherwise the config chooses the
        // find API, a sampling cursor when the scan depth is -1, or a query cursor.
        if (this.status != null)
            dbi = this.status;
        else {
            if (config.useFindApi)
                dbi = new CursorPageIterator(connection, dbName, tableName);
            else if (config.rowScanDepth == -1)
                dbi = new ScanSampleCursor(connection, dbName, tableName);
            else
                dbi = new QueryCursor(connection, dbName, tableName);
        }

        String tblPath = null;

        //Find the nearest ancestor with an array or collection type
        for (PathNode item2 = PathNode.firstLeaf(tableItem); item2.parent != null; ) {
            item2 = item2.parent;
            String cpath = PathNode.buildPath(item2, config.pathSeparator);
            try {
                CatalogQuery sc2 = MongoSqlUtils.getTableType(connection.getContext(), dbName, cpath);
                if (sc2 == CatalogQuery.ArrayObject || sc2 == CatalogQuery.Collection) {
                    tblPath = cpath;
                    break;
                }
            } catch (Exception ignore) {
                break;
            }
        }
        // True when the nearest array-or-collection ancestor is the table's own root item and
        // arrays are not flattened; the id column then references the root instead of the
        // parent-id column getting a reference.
        boolean topLevelArray = StringUtils.textEquals(tblPath, tableItem.name) && !flattenArrays();
        ElementDef types = buildColumnsFromCursor(dbi, tableItem, tableCat, topLevelArray);
        List columns = toColumnInfoList(types, dataNamespace, dbName, true);

        // Appended after the sampled columns, so its position equals the number of columns found
        // so far.
        ColumnStats columnDef = new ColumnStats(escapeName(config.indexColumnName, config.pathSeparator), true);
        columnDef.description = "This is a pseudo-column.";
        columnDef.pseudo = true;
        columnDef.typeCounts[16]++;
        columns.add(ColumnFactory.create(columns.size(), dataNamespace, dbName, tableCat, true, columnDef, connection));

        // Without flattening, two more pseudo-columns link child rows to their parent: one named
        // by parentIdColumn and one by parentIdName.
        if (!flattenArrays()) {
            columnDef = new ColumnStats(escapeName(config.parentIdColumn, config.pathSeparator), true);
            columnDef.description = "This is a pseudo-column.";
            columnDef.pseudo = true;
            columnDef.typeCounts[16]++;
            columns.add(ColumnFactory.create(columns.size(), dataNamespace, dbName, tableCat, true, columnDef, connection));
            //Foreign key column.
            columnDef = new ColumnStats(escapeName(config.parentIdName, config.pathSeparator), false);
            columnDef.description = "This is a pseudo-column.";
            columnDef.pseudo = true;
            columnDef.typeCounts[16]++;
            // The reference names parentIdColumn of the nearest array-or-collection ancestor as
            // [path].[column], so a tblPath of orders.items gives [orders.items].[ followed by
            // that column name and ]. It stays unset when no such ancestor exists or that ancestor
            // is the table root.
            if (!StringUtils.isNullOrEmpty(tblPath) && !topLevelArray)
                columnDef.reference = StringUtils.formatMessage("[{0}].[{1}]", new String[]{tblPath, config.parentIdColumn});

            columns.add(ColumnFactory.create(columns.size(), dataNamespace, dbName, tableCat, true, columnDef, connection));
        }

        return (ColumnInfo2[]) columns.toArray(new ColumnInfo2[0]);
    }

    @Override
    protected ColumnInfo2[] getQueryColumns(String tableCat, Object metadata) {
        try {
            return new ColumnMetadataLoader(connection.getContext(), connection, dataNamespace).getQueryColumns(tableCat, metadata);
        } catch (Exception e) {
            // A failure becomes the driver's unchecked error with the original as its cause, since
            // this override declares no checked exception.
            throw ErrorFactory2.create(ErrorMessages.newErrorWithCause(e, StringUtils.getMessage(e)));
        }
    }

    // Arrays are flattened into their parent's columns unless FlattenArrays is 0 (or unset).
    private boolean flattenArrays() {
        // Surrounding whitespace is trimmed, so " 0 " also turns flattening off; any other
        // non-blank value turns it on.
        return !StringUtils.isBlank(config.flattenArrays) && !"0".equals(config.flattenArrays.trim());
    }

    /**
     * Recursive walk matching a document value against the table path: a value is followed only if
     * its name matches the current path step or it sits directly inside an array, so array
     * elements, which carry no matching name, are still followed.
     */
    private void addColumnsFromValue(ElementDef values, DocumentBuilder value, PathNode pattern) {
        //Skip values that are not on the path
        if (!value.name.equals(pattern.name) && (value.parent == null || value.parent.type != 4))
            return;
        //If this is the last part of the path add all fields to the table
        if (pattern.terminal) {
            // At the table's own level, arrays directly inside a document are expanded element by
            // element, and every other child is collected as a field.
            for (int i = 0; i < value.childCount(); i++) {
                DocumentBuilder ttd = value.getChild(i);
                if (value.type == 3 && ttd.type == 4)
                    addArrayElements(values, ttd);
                else
                    collectElement(values, ttd, config.flattenObjects);
            }
            return;
        }
        //Documents move on to the next part of the path
        PathNode nextPattern = value.type == 3 ? pattern.children.get(0) : pattern;
        if (value.type == 3 || value.type == 4) {
            for (int i = 0; i < value.childCount(); i++)
                addColumnsFromValue(values, value.getChild(i), nextPattern);
        }
    }

    @Override
    protected void collectElement(ElementDef values, DocumentBuilder value, boolean allColumns) {
        // Documents are descended into recursively, dropping array children, which are not
        // collected here; every other value goes to the base collection.
        if (3 == value.type) {
            for (int i = 0; i < value.childCount(); i++) {
                DocumentBuilder child = value.getChild(i);
                //Skip arrays
                if (child.type != 4)
                    collectElement(values, child, allColumns);
            }
        } else {
            super.collectElement(values, value, allColumns);
        }
    }

    @Override
    protected void addArrayElements(ElementDef parent, DocumentBuilder values) {
        //Only arrays are collected
        if (values.type != 4)
            return;
        // Document elements contribute their fields; each scalar element updates the column named
        // from it, raising the count for its type code and, with size detection on, the longest
        // serialized length.
        for (int i = 0; i < values.childCount(); i++) {
            DocumentBuilder ttd = values.getChild(i);
            if (ttd.type == 3)
                collectElement(parent, ttd, config.flattenObjects);
            else {
                String cname = buildName(ttd, config);
                // Repeated scalars reuse the same column, so counts accumulate across elements and
                // documents.
                ColumnStats columnDef = parent.findColumn(cname);
                if (columnDef == null) {
                    columnDef = new ColumnStats(cname, false);
                    parent.columns.add(columnDef);
                }
                columnDef.typeCounts[ttd.type & 0xFF]++;
                if (config.columnSizeDetect) {
                    writer.serialize(ttd);
                    String val = (String) writer.getResult();
                    columnDef.maxLength = Math.max(columnDef.maxLength, val.length());
                }
            }
        }
    }

    @Override
    protected String buildName(DocumentBuilder ttd, ConnectionConfig settings) {
        // Builds the full name, then cuts the table's own path prefix off by length. Example with
        // separator '.' and path steps a then b: the prefix grows to a.b. of 4 characters, so a
        // built name a.b.c becomes c.
        String columnName = buildName(ttd, true, settings);
        // For a scalar whose parent is an array the prefix stops one step short, leaving the
        // deepest path step in the returned name.
        boolean scalar = ttd.type != 4 && ttd.type != 3 && ttd.parent.type == 4;
        PathNode item = tableInfo.tableItem;
        StringBuilder itemName = new StringBuilder();

        //Build the table's path prefix so it can be cut from the column name
        do {
            if (itemName.length() > 0)
                itemName.append(settings.pathSeparator);
            item = item.children.get(0);

            // Reached the last step while building a scalar's prefix, so stop before appending it.
            if (scalar && item.children == null)
                break;

            itemName.append(escapeName(item.name, settings.pathSeparator));
        } while (!(scalar && item.children.get(0).children == null) && item.children != null && item.children.size() > 0);
        if (itemName.length() > 0)
            itemName.append(settings.pathSeparator);

        // Cutting by length relies on the built name starting with this exact prefix.
        return columnName.substring(itemName.length());
    }

    /**
     * Reads documents until the source reports no more; the first document also supplies the id
     * pseudo-column, typed from its _id value, so an empty source yields a table without one. Each
     * document's children are matched against the first path step below the table root.
     */
    private ElementDef buildColumnsFromCursor(StatusProvider dbi, PathNode tableItem, String tblName, boolean foreignKey) {
        boolean first = true;
        ElementDef types = new ElementDef(tblName, CatalogQuery.ArrayObject);
        while (true) {
            boolean record = false;
            try {
                // A cursor failure is logged and rethrown as the driver's error, discarding the
                // columns gathered so far.
                record = dbi.isReady();
            } catch (Exception e) {
                connection.logMessage(StringUtils.getMessage(e), 0);
                throw ErrorFactory2.create(ErrorFactory2.fromThrowable(e));
            }
            if (!record)
                break;

            DocumentBuilder doc = dbi.getStatus();

            if (first) {
                first = false;

                // _id is read only from the first document and used directly, so that document
                // must carry one.
                DocumentBuilder idValue = doc.getChildByName("_id");
                ColumnStats idDef = new ColumnStats(escapeName(config.idColumnName, config.pathSeparator), true);
                idDef.description = "This is a pseudo-column.";
                idDef.pseudo = true;
                idDef.typeCounts[idValue.type & 0xFF]++;
                if (config.columnSizeDetect) {
                    writer.serialize(idValue);
                    String val = (String) writer.getResult();
                    idDef.maxLength = Math.max(idDef.maxLength, val.length());
                }

                // For a top-level array table the id column references _id of the root item, as
                // [name].[_id].
                if (foreignKey) {
                    //Add a link to the parent table
                    idDef.reference = StringUtils.formatMessage("[{0}].[{1}]", new String[]{tableItem.name, "_id"});
                }
                types.columns.add(idDef);
            }

            for (int i = 0; i < doc.childCount(); i++)
                addColumnsFromValue(types, doc.getChild(i), tableItem.children.get(0));

        }

        return types;
    }
}
