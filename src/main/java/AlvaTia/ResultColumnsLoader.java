/*
 * Builds column metadata for a collection by reading documents through a cursor. Each document
 * adds columns from the children found at the table's path, and the first document also adds a
 * synthetic id column. One more synthetic column, named from settings.extraColumnName, is then
 * appended. loadColumns turns the collected element into a full column list and adds that extra
 * column last. loadColumnsForNode adds the extra column's stats before selectColumns narrows the
 * result to the columns a node asks for. Both methods pick their cursor the same way before
 * calling collectColumns.
 */
package AlvaTia;

import java.util.List;

final class ResultColumnsLoader extends AbstractTableMetadata {
    public ResultColumnsLoader(MongoConnection2 mongoConnection, String name) throws Exception {
        super(mongoConnection, name);
    }

    @Override
    protected ColumnInfo2[] loadColumns(String databaseName, String objectName, CatalogQuery catalogQuery) {
        // The object name is parsed and normalized before lookup; tableItem is the path inside
        // each document whose children become columns, and name is the collection actually read.
        TableDescriptor tableDescriptor = TableDescriptor.forTable(TableIdentifier.parse(objectName).normalize(), connection.getContext());
        String collectionName = tableDescriptor.name;
        PathNode path = tableDescriptor.tableItem;
        StatusProvider richCursor = null;
        // A preset cursorOverride always wins; otherwise scanLimit -1 selects the unlimited
        // sources, and cursorMode picks between a cursor-based and a query-based source for each
        // case.
        if (cursorOverride != null) {
            richCursor = cursorOverride;
        } else if (settings.scanLimit == -1) {
            richCursor = settings.cursorMode.isEnabled() ? new UnlimitedCursorResultSource(connection, databaseName, collectionName) : new UnlimitedQueryCursor(connection, databaseName, collectionName);
        } else {
            richCursor = settings.cursorMode.isEnabled() ? new CursorResultSource(connection, databaseName, collectionName) : new QueryCursor(connection, databaseName, collectionName);
        }
        ElementDef element = collectColumns(richCursor, path, objectName);
        List list = toColumns(element, catalog, databaseName, true);
        // The extra column is marked synthetic and counted once under type slot 16; no scanned
        // document supplies values for it.
        ColumnStats stats = new ColumnStats(AbstractTableMetadata.formatColumnName(settings.extraColumnName, settings.nameStyle), true);
        stats.synthetic = true;
        stats.typeCounts[16]++;
        // Its index is list.size(), so it is placed after every scanned column; for example, with
        // 5 scanned columns it becomes column 5.
        ColumnInfo2 extraColumn = AbstractTableMetadata.ColumnFactory.createColumn(list.size(), catalog, databaseName, objectName, true, stats, connection);
        list.add(extraColumn);
        return (ColumnInfo2[]) list.toArray(new ColumnInfo2[0]);
    }

    @Override
    protected ColumnInfo2[] loadColumnsForNode(String databaseName, Object object) {
        PropertyNode node = (PropertyNode) object;
        ExpressionList columns = node.getColumns();
        TableIdentifier table = node.getTable();
        TableDescriptor tableDescriptor = TableDescriptor.forTable(table, connection.getContext());
        PathNode path = tableDescriptor.tableItem;
        String collectionName = tableDescriptor.name;
        StatusProvider richCursor = null;
        if (cursorOverride != null) {
            richCursor = cursorOverride;
        } else if (settings.scanLimit == -1) {
            richCursor = settings.cursorMode.isEnabled() ? new UnlimitedCursorResultSource(connection, databaseName, collectionName) : new UnlimitedQueryCursor(connection, databaseName, collectionName);
        } else {
            richCursor = settings.cursorMode.isEnabled() ? new CursorResultSource(connection, databaseName, collectionName) : new QueryCursor(connection, databaseName, collectionName);
        }
        ElementDef element = this.collectColumns(richCursor, path, table.getName());
        ColumnStats stats = new ColumnStats(AbstractTableMetadata.formatColumnName(settings.extraColumnName, settings.nameStyle), true);
        stats.synthetic = true;
        stats.typeCounts[16]++;
        // The extra stats join the scanned fields before selection, so selectColumns can match it
        // by name like any other field.
        element.columns.add(stats);
        return (ColumnInfo2[]) selectColumns(catalog, databaseName, columns, table, element).toArray(new ColumnInfo2[0]);
    }

    /**
     * Reads documents until the cursor stops reporting ready. An exception from isReady is logged
     * and treated as the end of the data, so a failing cursor still returns whatever columns were
     * gathered up to that point.
     */
    private ElementDef collectColumns(StatusProvider richCursor, PathNode path, String name) {
        ElementDef element = new ElementDef(name, CatalogQuery.Unknown);
        boolean idAdded = false;
        while (true) {
            boolean hasNext = false;
            try {
                hasNext = richCursor.isReady();
            }
            catch (Exception exception) {
                connection.log(StringUtils.describe(exception), 0);
            }
            if (!hasNext) {
                return element;
            }
            DocumentBuilder document = richCursor.getStatus();
            // The "_id" column is taken from the first document only
            if (!idAdded) {
                DocumentBuilder idNode = document.getChildByName("_id");
                ColumnStats idStats = new ColumnStats(formatColumnName(settings.idColumnName, settings.nameStyle), true);
                idStats.synthetic = true;
                // The node type is masked to 0..255 so it can index typeCounts directly.
                idStats.typeCounts[idNode.type & 0xff]++;
                // The length is measured only once, on the first document's id, so maxLength
                // reflects that single value.
                if (settings.measureIdLength) {
                    idFormatter.format(idNode);
                    String formatted = (String) idFormatter.getResult();
                    idStats.maxLength = Math.max(idStats.maxLength, formatted.length());
                }
                element.columns.add(idStats);
                idAdded = true;
            }
            // A document without the path still counts as read; it only adds nothing past the id.
            DocumentBuilder node = BsonUtil.findNode(document, path);
            if (node == null) continue;
            for (int k = 0; k < node.childCount(); ++k) {
                DocumentBuilder child = node.getChild(k);
                // Type 3 children are flattened one level: each grandchild is copied and added as
                // its own field, and the child itself adds no column.
                if (child.type == 3) {
                    for (int k2 = 0; k2 < child.childCount(); ++k2) {
                        addField(element, ResultTreeUtil.copyTree(child.getChild(k2)), false);
                    }
                    continue;
                }
                // Type 4 children add no column at all.
                if (child.type == 4) continue;
                // Other children are added as a new node that carries only the resolved name, type
                // and value.
                String fieldName = resolveFieldName(child, settings);
                DocumentBuilder field = new DocumentBuilder();
                field.name = fieldName;
                field.type = child.type;
                field.value = child.value;
                addField(element, field, false);
            }
        }
    }
}
