/*
 * Builds column metadata for a table by sampling rows through a cursor and, when the table carries
 * a stored JSON schema property, merging the fields of that schema into the same ElementDef.
 * getColumns and getQueryColumns pick a cursor, pass it to collectFromCursor, then turn the
 * collected ElementDef into a ColumnInfo2 array. The static helpers walk parsed QueryBlock trees
 * recursively: addSchemaFields follows the combination lists, addNestedFields records one field
 * and descends into object children or the first array sibling, and countTypes tallies type names
 * into per-column counters.
 */
package AlvaTia;

import java.util.List;
import java.util.Vector;

/**
 * The schema sampler for no schema table.
 */
final class SchemaSampler extends AbstractMetaQuery {

    public SchemaSampler(MongoConnection2 c, String dbName) throws Exception {
        super(c, dbName);
    }

    /**
     * Requires exactly one parsed schema block; its type becomes the path prefix for its top-level
     * fields.
     */
    public static void addProperties(ElementDef cc, Vector<QueryBlock> bsonDocs) {
        MongoSqlUtils.requireEqual(bsonDocs.size(), 1, "properties.size");

        // add properties to col
        QueryBlock properties = bsonDocs.get(0);
        addSchemaFields(cc, properties, properties.type);
    }

    /**
     * Returns on null. Direct children become fields under currPath, with bmd.keys marking key
     * fields. Blocks in filtered, unresolved and resolved are walked with the same path, so their
     * fields land at the parent's level rather than below it.
     */
    private static void addSchemaFields(ElementDef col, QueryBlock bmd, String currPath) {
        if (bmd == null) {
            return;
        }
        // properties
        if (bmd.children != null && !bmd.children.isEmpty()) {
            for (QueryBlock sub : bmd.children) {
                addNestedFields(col, sub, currPath, bmd.keys);
            }
        }

        // combination fields
        if (bmd.filtered != null && !bmd.filtered.isEmpty()) {
            for (QueryBlock f : bmd.filtered) {
                addSchemaFields(col, f, currPath);
            }
        }
        if (bmd.unresolved != null && !bmd.unresolved.isEmpty()) {
            for (QueryBlock u : bmd.unresolved) {
                addSchemaFields(col, u, currPath);
            }
        }
        if (bmd.resolved != null && !bmd.resolved.isEmpty()) {
            for (QueryBlock r : bmd.resolved) {
                addSchemaFields(col, r, currPath);
            }
        }
    }

    private static void addNestedFields(ElementDef col, QueryBlock bmd, String currPath, Vector<String> primaryfields) {
        // The key test runs before the name is prefixed, so key names are matched against the bare
        // field name.
        boolean isKey = containsField(primaryfields, bmd.type);

        // Rewrites bmd.type in place to the dotted path, and later calls pass it on as currPath:
        // path "addr" and type "city" give "addr.city", and its child "zip" becomes
        // "addr.city.zip".
        if (!StringUtils.isBlank(currPath)) {
            bmd.type = currPath + "." + bmd.type;
        }

        boolean isUnique = StringUtils.toBoolean(bmd.attributes.get("uniqueItems"), false);

        // A column already found under this path is reused, so its counts accumulate. isUnique
        // only takes effect when the column is created here, and isKey is only ever raised, never
        // cleared.
        ColumnStats st = col.findColumn(bmd.type);
        if (st == null) {
            st = new ColumnStats(bmd.type, isUnique);
            col.columns.add(st);
        }
        if (isKey) {
            st.isKey = true;
        }

        // update field properties
        st.description = bmd.condition;
        countTypes(st, bmd);
        // Type names of the filtered blocks are counted into this same column, on top of the
        // block's own.
        for (QueryBlock f : bmd.filtered) {
            countTypes(st, f);
        }

        // A field that lists both "object" and "array" descends both ways.
        for (String fn : bmd.fieldNames) {
            if ("object".equals(fn)) {
                addObjectFields(col, bmd);
            } else if ("array".equals(fn)) {
                addArrayFields(col, bmd);
            }
        }
    }

    // object: level up
    private static void addObjectFields(ElementDef col, QueryBlock bmd) {
        for (QueryBlock sub : bmd.children) {
            addNestedFields(col, sub, bmd.type, bmd.keys);
        }
    }

    // array: level up
    private static void addArrayFields(ElementDef col, QueryBlock bmd) {
        if (bmd.siblings == null || bmd.siblings.isEmpty()) {
            return;
        }

        // Only the first sibling is treated as the element schema, and its keys mark key fields.
        QueryBlock sub = bmd.siblings.get(0);
        for (QueryBlock fb : sub.children) {
            addNestedFields(col, fb, bmd.type, sub.keys);
        }
    }

    private static boolean containsField(Vector<String> fields, String name) {
        // Returns false for a null list or a blank name; otherwise returns true at the first key
        // that StringUtils.matches.
        if (fields == null || StringUtils.isBlank(name)) {
            return false;
        }

        for (String key : fields) {
            if (StringUtils.matches(key, name)) {
                return true;
            }
        }

        return false;
    }

    private static void countTypes(ColumnStats st, QueryBlock fb) {
        // Each listed type name increments one counter. Names not listed fall into index 2, as
        // "string" does, so a block listing "int" and "null" increments indexes 16 and 10.
        for (String type : fb.fieldNames) {
            // strings and numbers
            if ("string".equals(type)) {
                st.typeCounts[2]++;
            } else if ("int".equals(type)) {
                st.typeCounts[16]++;
            } else if ("double".equals(type)) {
                st.typeCounts[1]++;
            } else if ("long".equals(type)) {
                st.typeCounts[18]++;
            } else if ("decimal".equals(type)) {
                st.typeCounts[19]++;
            }
            // binary data
            else if ("binData".equals(type)) {
                st.typeCounts[5]++;
            }
            // object ID
            else if ("objectId".equals(type)) {
                st.typeCounts[7]++;
            }
            // boolean
            else if ("bool".equals(type)) {
                st.typeCounts[8]++;
            }
            // Date
            else if ("date".equals(type)) {
                st.typeCounts[9]++;
            }
            // Null
            else if ("null".equals(type)) {
                st.typeCounts[10]++;
            }
            // Timestamp
            else if ("timestamp".equals(type)) {
                st.typeCounts[17]++;
            }
            // Object
            else if ("object".equals(type)) {
                st.typeCounts[3]++;
            }
            // Array
            else if ("array".equals(type)) {
                st.typeCounts[4]++;
            }
            // default string
            else {
                st.typeCounts[2]++;
            }
        }
    }

    @Override
    protected ColumnInfo2[] getColumns(String nsName, String dbName, CatalogQuery ht) {
        ColumnInfo2[] arColumns = null;

        // get MongoDB Schema
        String bsonSchema = null;
        try {
            // Only the first returned table's schema property is read; any lookup failure is
            // rethrown as an ErrorFactory2 error.
            TableInfo[] tabInfos = connection.getContext().getTables(dataNamespace, nsName, dbName);
            if (tabInfos.length > 0 && null != tabInfos[0].getProperty("____$JSONSCHEMA")) {
                bsonSchema = tabInfos[0].getProperty("____$JSONSCHEMA");
            }
        } catch (Exception e) {
            throw ErrorFactory2.create(ErrorFactory2.fromThrowable(e));
        }

        // sample
        StatusProvider cursor2;
        // Cursor precedence: a preset status, then the find-API iterator, then the scan cursor
        // when rowScanDepth is -1, else the query cursor.
        if (null != this.status) {
            cursor2 = this.status;
        } else if (config.useFindApi) {
            cursor2 = new CursorPageIterator(connection, nsName, dbName);
        } else if (config.rowScanDepth == -1) {
            cursor2 = new ScanSampleCursor(connection, nsName, dbName);
        } else {
            cursor2 = new QueryCursor(connection, nsName, dbName);
        }

        // collect execute
        ElementDef cc = collectFromCursor(cursor2, dbName, ht);

        // Sampling always runs; samplingMode stays false only when schema text was found, so the
        // schema fields are merged into the sampled ones.
        boolean samplingMode = false;
        if (!StringUtils.isBlank(bsonSchema)) {
            // parse bson schema
            Vector<QueryBlock> bsonDocs;
            try {
                bsonDocs = JsonSchemaConverter.parseSchemas(bsonSchema, "");
            } catch (DriverException e) {
                throw ErrorFactory2.create(ErrorMessages.newErrorWithCause(e, StringUtils.getMessage(e)));
            }
            SchemaSampler.addProperties(cc, bsonDocs);

            // _id paddings
            if (null == cc.findColumn("_id")) {
                // In the schema path, an _id column is added when neither the sampled rows nor the
                // schema produced one.
                ColumnStats it = new ColumnStats("_id",
                        true);
                it.typeCounts[7]++;
                cc.columns.add(it);
            }
        } else {
            samplingMode = true;
        }

        // columns
        List<ColumnInfo2> columns = toColumnInfoList(cc, dataNamespace, nsName, samplingMode);

        // Fallback: when no columns are produced at all, a single _id column at position 0 is
        // returned.
        if (0 == columns.size()) {
            ColumnStats it = new ColumnStats("_id",
                true);
            it.typeCounts[7]++;

            columns.add(ColumnFactory.create(0, dataNamespace, nsName, dbName, false, it, connection));
        }

        arColumns = columns.toArray(new ColumnInfo2[0]);

        return arColumns;
    }

    @Override
    protected ColumnInfo2[] getQueryColumns(String viewName, Object r) {
        ColumnInfo2[] arColumns = null;

        ColumnDefinition cs = (ColumnDefinition) r;
        ExpressionList<Column> columns = cs.getColumns();
        TableIdentifier tid = cs.getTable();

        // sample
        StatusProvider cursor2;
        // Unlike getColumns, the find API is only considered when rowScanDepth is -1, and the flag
        // is read from the connection settings; the projected columns are handed to each cursor.
        if (null != this.status) {
            cursor2 = this.status;
        } else if (config.rowScanDepth == -1) {
            if (connection.getSettings().useFindApi) {
                cursor2 = new CursorPageIterator(connection, viewName, tid.getName());

                ((CursorPageIterator) cursor2).setColumns(columns);
            } else {
                cursor2 = new ScanSampleCursor(connection, viewName, tid.getName(), columns);
            }
        } else {
            cursor2 = new QueryCursor(connection, viewName, tid.getName(), columns);
        }
        // Passes CatalogQuery.Unknown because no catalog query kind is supplied for a view.
        ElementDef cc = collectFromCursor(cursor2, tid.getName(), CatalogQuery.Unknown);

        // columns
        List<ColumnInfo2> colList = toColumnInfos(dataNamespace, viewName, columns, tid, cc);

        arColumns = colList.toArray(new ColumnInfo2[0]);

        return arColumns;
    }

    private ElementDef collectFromCursor(StatusProvider cursor2, String tabName, CatalogQuery ht) {
        // add row attributes
        ElementDef cc = new ElementDef(tabName, ht);

        // Runs until isReady reports no more rows; each row's top-level children are merged into
        // one ElementDef.
        while (true) {
            boolean hasRow = false;

            try {
                hasRow = cursor2.isReady();
            } catch (Exception e) {
                // The failure is logged before being rethrown as an ErrorFactory2 error.
                connection.logMessage(StringUtils.getMessage(e), 0);
                throw ErrorFactory2.create(ErrorFactory2.fromThrowable(e));
            }

            if (!hasRow) {
                break;
            }

            DocumentBuilder doc = cursor2.getStatus();

            // Pick values.
            for (int i = 0; i < doc.childCount(); i++) {
                DocumentBuilder nestedDoc = doc.getChild(i);

                // Children of type 4 go to addArrayElements; all others go to collectElement, with
                // config.flattenObjects passed through.
                if (nestedDoc.type == 4) {
                    addArrayElements(cc, nestedDoc);
                } else {
                    collectElement(cc, nestedDoc, config.flattenObjects);
                }
            }
        }

        return cc;
    }
}
