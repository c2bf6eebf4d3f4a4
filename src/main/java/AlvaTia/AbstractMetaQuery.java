/*
 * Turns sampled documents into column metadata. Each document node goes through collectElement,
 * which flattens nested documents, hands arrays to addArrayElements and hands leaf values to
 * addElement. These find or create a ColumnStats in the shared ElementDef, keyed by the escaped
 * path that buildName builds, count the BSON type seen and can track the longest serialized value.
 * toColumnInfoList and toColumnInfos turn the stats into ColumnInfo2 objects through the nested
 * ColumnFactory, which picks the JDBC type from the dominant BSON type, resolves size bounds and
 * fills per-column properties. Static helpers translate between BSON type codes, type names and
 * JDBC codes, and getSchemas lists databases with a listDatabases command.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Base class for collecting column metadata from documents: builds and
 * escapes column names, counts the BSON types seen and creates column infos.
 */
public abstract class AbstractMetaQuery {
    /**
     * Flat list read as alternating key and value: NativeTableType=View, IsInsertable=false,
     * IsUpdateable=false, IsDeletable=false. Its size must stay even for the pairs to line up.
     */
    protected static final ArrayList<String> TABLE_PROPERTIES = new ArrayList<String>();

    static {
        // add the properties for non-updatable tables.
        TABLE_PROPERTIES.add("NativeTableType");
        TABLE_PROPERTIES.add("View");
        TABLE_PROPERTIES.add("IsInsertable");
        TABLE_PROPERTIES.add("false");
        TABLE_PROPERTIES.add("IsUpdateable");
        TABLE_PROPERTIES.add("false");
        TABLE_PROPERTIES.add("IsDeletable");
        TABLE_PROPERTIES.add("false");
    }
    /**
     * Dotted paths into command reply documents, naming the fields to pull out of a reply.
     */
    public static final String[] CMD_STATUS_FIELDS = new String[]{"ok", "code", "errmsg", "cursor.id"};
    public static final String[] FIRST_BATCH_FIELDS = new String[]{"cursor.firstBatch"};
    public static final String[] NEXT_BATCH_FIELDS = new String[]{"cursor.nextBatch"};
    public static final String[] OK_N_FIELDS = new String[]{"ok", "n"};
    /**
     * Numeric segments such as writeErrors.0 address one array entry, so only the first write
     * error is named by these paths.
     */
    public static final String[] WRITE_ERROR_FIELDS = new String[]{
            "ok", "n", "writeErrors.0.index", "writeErrors.0.code", "writeErrors.0.errmsg"
    };

    protected final MongoConnection2 connection;
    protected final ConnectionConfig config;
    protected final String dataNamespace;

    protected StatusProvider status;

    /**
     * Per-array flattening rules built from the flattenObjects and flattenArrays settings;
     * addArrayElements looks one up by the array's own field name.
     */
    private final FlattenArraysProperty flattenProp;
    /**
     * One writer is reused for every size measurement, so each serialize call must be followed by
     * getResult before the next value is serialized.
     */
    protected final ExtendedJsonWriter writer;

    /**
     * Both the flattening rules and the JSON writer are built here from the connection's settings,
     * so the connection must already carry its settings when a subclass is created.
     */
    protected AbstractMetaQuery(
            MongoConnection2 connection,
            String dataNamespace) throws Exception {
        this.connection = connection;
        this.config = connection.getSettings();
        this.dataNamespace = dataNamespace;
        this.flattenProp = new FlattenArraysProperty(
                this.connection.getSettings().flattenObjects,
                this.connection.getSettings().flattenArrays);
        this.writer = new ExtendedJsonWriter(config.strictMode, config.datetimeFormat, config.readLevelHolder);
    }

    /**
     * Subclasses may override. Returns no tables by default.
     */
    protected TableInfo[] getViews(String md) throws Exception {

        return new TableInfo[0];
    }

    protected abstract ColumnInfo2[] getColumns(String fs, String tbl, CatalogQuery type) throws Exception;

    protected abstract ColumnInfo2[] getQueryColumns(String fs, Object statement) throws Exception;

    /**
     * Picks the table source for the configured data model and gives it the namespace, catalog and
     * connection before asking it for the list, which comes from the source's getColumns call.
     */
    public TableInfo[] getTables(String catalog) throws Exception {
        TableSource source = TableSource.create(config.dataModel);
        source.setNamespace(dataNamespace);
        source.setCatalog(catalog);
        source.setConnection(connection);
        return source.getColumns();
    }

    /**
     * Sends listDatabases to the admin database and reads the name field of each entry in the
     * reply's databases array; each extracted row is an Object[] holding that name at index 0, and
     * each schema is paired with dataNamespace. Any failure is logged at level 0 and yields an
     * empty array, so callers see no schemas rather than an exception.
     */
    SchemaInfo[] getSchemas() {
        try {
            CommandRunner runner = new CommandRunner(connection);
            // Only the first reply document is read; it carries the databases array.
            DocumentBuilder doc = (DocumentBuilder) runner.runCommand("listDatabases", MongoProtocol.ADMIN_DB)
                    .getDocuments().get(0);
            ArrayList names = BsonUtil.extractColumns(doc,
                    PathNode.fromPaths(new String[]{"databases"}, new String[]{"databases"}),
                    "name");
            SchemaInfoList result = new SchemaInfoList();
            for (int i = 0; i < names.size(); i++) {
                Object[] data = (Object[]) names.get(i);
                result.add(new SchemaInfo(
                        dataNamespace,
                        (String) data[0],
                        null));
            }
            return result.toArray();
        } catch (Exception ex) {
            connection.logMessage(StringUtils.getMessage(ex),
                    0);
        }
        return new SchemaInfo[0];
    }

    void setStatus(StatusProvider provider) {
        this.status = provider;
    }

    /**
     * No indexes or keys are reported; both lookups always return empty arrays.
     */
    IndexInfo[] getIndexes(String catalog) {

        return new IndexInfo[0];
    }

    KeyInfo[] getKeys(String catalog, String entityName) {

        return new KeyInfo[0];
    }

    /**
     * Helper that checks to see if the given string represents
     * a bson type.
     *
     * @param typeName A string to inspect in order to determine if
     *                 it represents a bson element.
     * @return A <code>true</code> if <code>typeName</code> is the name
     * of a bson type.
     */
    public static boolean isBsonName(String typeName) {
        if (typeName != null && typeName.startsWith("bson:")) {
            return true;
        }
        return false;
    }

    /**
     * Gives the type name stored as SystemDataType. Scalar types get plain names such as double or
     * integer, and other BSON types get a bson: prefix that isBsonName detects. Any unlisted code
     * falls back to bson:Undefined. Codes 132 and 131 are the slots addElement uses for binary
     * subtypes 4 and 3. typeCodeForName maps these names back, e.g. 16 gives integer, which gives
     * 16 again.
     */
    protected static String bsonTypeName(int bsonType) {
        switch (bsonType) {
            case 1:
                return "double";
            case 2:
            case 65535:
                return "string";
            case 3:
                return "bson:Document";
            case 4:
                return "bson:Array";
            case 5:
                return "VARBINARY";
            case 6:
                return "bson:Undefined";
            case 7:
                return "bson:ObjectId";
            case 8:
                return "boolean";
            case 9:
                return "datetime";
            case 10:
                return "bson:Null";
            case 11:
                return "bson:Regex";
            case 12:
                return "bson:DbPointer";
            case 13:
                return "bson:JSCode";
            case 14:
                return "bson:Symbol";
            case 15:
                return "bson:CodeWScope";
            case 16:
                return "integer";
            case 17:
                return "bson:Timestamp";
            case 18:
                return "long";
            case 19:
                return "decimal";
            case 255:
                return "bson:MinKey";
            case 127:
                return "bson:MaxKey";

            case 132:
                return "UUID";
            case 131:
                return "bson:LUUID";

            default:
                return "bson:Undefined";
        }

    }

    /**
     * Maps a BSON type code to a java.sql.Types code. Types without a closer SQL type, including
     * documents, arrays and unlisted codes, become VARCHAR (12).
     */
    protected static int jdbcType(int bsonType) {
        switch (bsonType) {
            case 1:
                return 8; // double
            case 2:
            case 65535:
                return 12; // string
            case 3:
                return 12; // nested document
            case 4:
                return 12; // nested array
            case 5:
                return -3; // VARBINARY
            case 6:
                return 12; // undefined type
            case 7:
                return 12; // objectid
            case 8:
                return 16; // boolean
            case 9:
                return 93; // datetime
            case 10:
                return 12; // null
            case 11:
                return 12; // regular expression type
            case 12:
                return 12; // dbPointer type
            case 13:
                return 12; // javascriptCode type
            case 14:
                return 12; // symbol type
            case 15:
                return 12; // javascriptCodeWithScope type
            case 16:
                return 4; // int32
            case 17:
                return 93; // internal Timestamp type, use datetime
            case 18:
                return -5; // int64 / long
            case 19:
                return 3; // decimal
            case 255:
                return 12; // min key
            case 127:
                return 12; // max key
            case 131:
            case 132:
                return 66647;
            default:
                return 12; // string
        }
    }

    // TypeDetectionScheme=None: every column is reported as a string.
    static boolean allStrings(ConnectionConfig config) {
        return config.typeDetectionScheme != null
                && StringUtils.equalsIgnoreCase("None", config.typeDetectionScheme.scheme);
    }

    // Maps a JDBC type code to a BSON type code.
    protected static int typeCodeForSql(int sqlType) {
        // Cases are java.sql.Types codes: -6, 4 and 5 are TINYINT, INTEGER and SMALLINT; -3, -2
        // and 2004 are VARBINARY, BINARY and BLOB; 6 and 8 are FLOAT and DOUBLE; 91, 92 and 93 are
        // DATE, TIME and TIMESTAMP.
        switch (sqlType) {
            case -6:
            case 4:
            case 5:
                return (16); // int32
            case -5:
                return (18); // int64
            case -3:
            case -2:
            case 2004:
                return (5); // binary
            case 3:
                return (19); // decimal
            case 6:
            case 8:
                return (1); // double
            case 12:
                return (2); // string
            case 16:
                return (8); // boolean
            case 91:
            case 92:
            case 93:
                return (9); // datetime
            default:
                return (2); // string
        }
    }

    /**
     * Reverses bsonTypeName and also accepts SQL-style names: float and real give 1, BIT gives 8,
     * TIMESTAMP gives 9, int gives 16, and bigint and int64 give 18. Names are tested in this
     * order and the first match wins; an unmatched name returns 2 (string).
     */
    protected static int typeCodeForName(String typeName) {
        if (StringUtils.equalsNullSafe("double", typeName)
                || StringUtils.equalsNullSafe("float", typeName)
                || StringUtils.equalsNullSafe("real", typeName)) {
            return (1);
        }
        if (StringUtils.equalsNullSafe("decimal", typeName)) {
            return (19);
        }
        if (StringUtils.equalsNullSafe("string", typeName)) {
            return (2);
        }
        if (StringUtils.equalsNullSafe("bson:Document", typeName)) {
            return (3);
        }
        if (StringUtils.equalsNullSafe("bson:Array", typeName)) {
            return (4);
        }
        if (StringUtils.equalsNullSafe("VARBINARY", typeName)) {
            return (5);
        }
        if (StringUtils.equalsNullSafe("bson:ObjectId", typeName)) {
            return (7);
        }
        if (StringUtils.equalsNullSafe("boolean", typeName) ||
                StringUtils.equalsNullSafe("BIT", typeName)) {
            return (8);
        }
        if (StringUtils.equalsNullSafe("datetime", typeName)) {
            return (9);
        }
        if (StringUtils.equalsNullSafe("TIMESTAMP", typeName)) {
            return (9);
        }
        if (StringUtils.equalsNullSafe("bson:Null", typeName)) {
            return (10);
        }
        if (StringUtils.equalsNullSafe("bson:Regex", typeName)) {
            return (11);
        }
        if (StringUtils.equalsNullSafe("bson:DbPointer", typeName)) {
            return (12);
        }
        if (StringUtils.equalsNullSafe("bson:JSCode", typeName)) {
            return (13);
        }
        if (StringUtils.equalsNullSafe("bson:Symbol", typeName)) {
            return (14);
        }
        if (StringUtils.equalsNullSafe("bson:CodeWScope", typeName)) {
            return (15);
        }
        if (StringUtils.equalsNullSafe("int", typeName) ||
                StringUtils.equalsNullSafe("integer", typeName)) {
            return (16);
        }
        if (StringUtils.equalsNullSafe("bson:Timestamp", typeName)) {
            return (17);
        }
        if (StringUtils.equalsNullSafe("long", typeName) ||
                StringUtils.equalsNullSafe("bigint", typeName) ||
                StringUtils.equalsNullSafe("int64", typeName)) {
            return (18);
        }
        if (StringUtils.equalsNullSafe("bson:MinKey", typeName)) {
            return (255);
        }
        if (StringUtils.equalsNullSafe("bson:MaxKey", typeName)) {
            return (127);
        }
        if (StringUtils.equalsNullSafe("bson:Undefined", typeName)) {
            return (6);
        }
        if (StringUtils.equalsNullSafe("UUID", typeName)) { // used for UUID
            return (132);
        }
        if (StringUtils.equalsNullSafe("bson:LUUID", typeName)) {
            return (131);
        }
        return (2);
    }

    /**
     * Recognises the two-field binary form, where the first child is $binary and the second $type,
     * both holding strings (type 2). Children after these two are allowed, and fewer than two
     * children return false before any child is read.
     */
    public static boolean isBinaryElement(DocumentBuilder doc) {
        if (doc.childCount() < 2) {
            return false; // not enough components
        }
        if (doc.getChild(0).name.equals("$binary") &&
                doc.getChild(0).type == 2 &&
                doc.getChild(1).name.equals("$type") &&
                doc.getChild(1).type == 2) {
            return true;
        }
        return false;
    }

    /**
     * Recognises the nested binary form: exactly one child named $binary, which itself holds
     * exactly two children named base64 and subType in that order. Any other count, name or order
     * returns false.
     */
    public static boolean isBinaryWrapper(DocumentBuilder element) {
        if (1 != element.childCount()) {
            return false;
        }
        if (!StringUtils.equalsNullSafe("$binary", element.getChild(0).name)) {
            return false;
        }
        if (2 != element.getChild(0).childCount()) {
            return false;
        }
        if (!StringUtils.equalsNullSafe("base64", element.getChild(0).getChild(0).name)) {
            return false;
        }
        if (!StringUtils.equalsNullSafe("subType", element.getChild(0).getChild(1).name)) {
            return false;
        }
        return true;
    }

    /**
     * Entry point for one node of a sampled document. When flattenStructs is set, a document (type
     * 3) that is not a $binary/$type pair is counted as a column of its own and each child is then
     * walked recursively, so with separator '.' a field a holding b yields columns a and a.b.
     * Arrays (type 4) go to addArrayElements. Everything else, including documents when flattening
     * is off and binary pairs, is recorded whole by addElement.
     */
    protected void collectElement(ElementDef elementDef, DocumentBuilder doc, boolean flattenStructs) {
        if (3 == doc.type) {
            if (!isBinaryElement(doc) &&
                    flattenStructs) {

                String name = buildName(doc, config);
                ColumnStats s = elementDef.findColumn(name);
                if (s == null) {
                    s = new ColumnStats(name, false);
                    elementDef.columns.add(s);
                }
                // The document's own column counts type 3; when that is its dominant type and
                // flattenObjects is on, ColumnFactory marks it auto-increment.
                s.typeCounts[doc.type]++;
                for (int i = 0; i < doc.childCount(); i++) {
                    collectElement(elementDef, doc.getChild(i), flattenStructs);
                }
                return;
            }
        } else if (4 == doc.type) {
            addArrayElements(elementDef, doc);
            return;
        }
        addElement(elementDef, doc);
    }

    /**
     * Records one leaf value by finding or creating the column for its path and then counting its
     * type. A column is flagged as the id column only when it is named _id and sits at the top
     * level, meaning its parent is missing or unnamed; a nested _id is an ordinary column.
     */
    protected void addElement(ElementDef elementDef, DocumentBuilder doc) {
        String name = buildName(doc, config);

        ColumnStats s = elementDef.findColumn(name);
        if (s == null) {
            s = new ColumnStats(name, "_id".equals(doc.name) && (doc.parent == null || doc.parent.name == null));
            elementDef.columns.add(s);

            // collect aliases
            if (config.hideFlattenedArrayIndex) {
                // When array indexes are hidden, name lacks index segments, so the full indexed
                // path is kept as the alias when it differs, e.g. name tags.x with alias tags.0.x;
                // ColumnFactory stores the alias as other:bsonpath.
                String aliasName = buildName(doc, false, config);
                if (!StringUtils.equalsNullSafe(aliasName, name)) {
                    s.alias = aliasName;
                }
            }
        }
        // binary subtypes 4 and 3 are counted as UUID and legacy UUID
        if (doc.type == 5 && (doc.subType == 4 || doc.subType == 3)) {
            if (doc.subType == 4)
                s.typeCounts[132]++;
            else
                s.typeCounts[131]++;
        } else if (isBinaryElement(doc)) {
            // A $binary/$type pair adds no type count. Only binaryWrapper is set, which
            // ColumnFactory turns into a VARBINARY column with a .$binary path.
            s.binaryWrapper = true;
        } else {
            s.typeCounts[doc.type & 0xff]++; // mask the type to a single byte
        }
        // With size detection on, the value is serialized to extended JSON and the column keeps
        // the longest text length seen; ColumnFactory uses that length as the display size of
        // VARCHAR columns.
        if (config.columnSizeDetect) {
            writer.serialize(doc);
            String str = (String) writer.getResult();
            s.maxLength = Math.max(s.maxLength,
                    str.length());
        }
    }

    /**
     * Decides, using the flattening rule found for the array's name, whether an array becomes one
     * column or is spread into per-element columns. With no rule, with position 0, or with
     * position -1 on an empty array, the whole array is one column counted as type 4. Otherwise
     * position -1 takes every element and a positive position takes that many leading elements:
     * with position 2 and three elements, indexes 0 and 1 are collected and index 2 is dropped.
     */
    protected void addArrayElements(ElementDef elementDef, DocumentBuilder doc) {
        if (doc.type != 4) {
            // not expecting other types
            return;
        }
        Fragment fr = flattenProp.findSetting(doc.name);
        if (fr == null || fr.position == 0 || (fr.position == -1 && doc.childCount() == 0)) {
            String name = buildName(doc, config);
            ColumnStats s = elementDef.findColumn(name);
            if (s == null) {
                s = new ColumnStats(name, false);
                elementDef.columns.add(s);
            }
            s.typeCounts[doc.type & 0xff]++; // mask the type to a single byte
            if (config.columnSizeDetect) {
                writer.serialize(doc);
                String str = (String) writer.getResult();
                s.maxLength = Math.max(s.maxLength,
                        str.length());
            }
        } else { // add all the elements
            for (int i = 0; i < doc.childCount(); i++) {
                if (-1 == fr.position  // flatten all elements, or ...
                        || i < fr.position) {
                    DocumentBuilder child = doc.getChild(i);
                    // Document elements go back through collectElement using the flattenObjects
                    // setting. Every other element, including a nested array, is recorded as a
                    // single column with its own type count and is not expanded further here.
                    if (child.type == 3) {
                        collectElement(elementDef, child, config.flattenObjects);
                    } else { // add element
                        String name = buildName(child, config);
                        ColumnStats s = elementDef.findColumn(name);
                        if (s == null) {
                            s = new ColumnStats(name, false);
                            elementDef.columns.add(s);
                            // collect aliases
                            if (config.hideFlattenedArrayIndex) {
                                String aliasName = buildName(child, false, config);
                                if (!StringUtils.equalsNullSafe(aliasName, name)) {
                                    s.alias = aliasName;
                                }
                            }
                        }
                        s.typeCounts[child.type & 0xff]++; // mask the type to a single byte
                        if (config.columnSizeDetect) {
                            writer.serialize(child);
                            String str = (String) writer.getResult();
                            s.maxLength = Math.max(s.maxLength,
                                    str.length());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a column name by walking from the node up through its parents until a node or its
     * name is null, so the unnamed root is left out. It then joins the collected names root first
     * with the configured path separator, escaping each part with escapeName. When
     * excludeArrayElement is true, a node whose parent is an array is skipped: with separator '.',
     * the chain tags, 0, x gives tags.x, while false gives tags.0.x.
     */
    protected String buildName(DocumentBuilder doc,
                               boolean excludeArrayElement,
                               ConnectionConfig config) {
        StringBuilder builder = new StringBuilder();
        ArrayList<String> names = new ArrayList<String>();
        DocumentBuilder pos = doc;
        do {
            if (pos == null || pos.name == null) // stop at root
            {
                break;
            } else if (!excludeArrayElement || pos.parent == null || 4 != pos.parent.type) {
                names.add(pos.name);
            }
            pos = pos.parent;
        }
        while (true);
        for (int i = names.size() - 1; i >= 0; i--) {
            if (builder.length() > 0) {
                builder.append(config.pathSeparator);
            }
            builder.append(escapeName(names.get(i), config.pathSeparator));
        }
        return builder.toString();
    }

    /**
     * Default form, which hides array index segments exactly when hideFlattenedArrayIndex is set.
     */
    protected String buildName(DocumentBuilder doc,
                               ConnectionConfig config) {
        return buildName(doc,
                config.hideFlattenedArrayIndex,
                config);
    }

    /**
     * Escapes backslashes and occurrences of the field delimiter with a backslash.
     */
    public static String escapeName(String name,
                                    String fieldDelim) {
        if (StringUtils.isEmpty(name)) {
            return name;
        }
        StringBuilder builder = new StringBuilder();
        // Scans left to right, trying the whole delimiter first at each position so that a
        // multi-character delimiter is escaped as one unit. For example, with delimiter '.', a.b\c
        // becomes a\.b\\c. The delimiter must be non-empty, since a match advances the index by
        // its length.
        for (int i = 0; i < name.length(); ) {
            boolean matchesDelim = i + fieldDelim.length() <= name.length();
            for (int j = 0; matchesDelim && j < fieldDelim.length(); j++) {
                matchesDelim = i + j < name.length() &&
                        name.charAt(i + j) == fieldDelim.charAt(j);
            }
            if (matchesDelim) {
                builder.append('\\')
                        .append(fieldDelim);
                i += fieldDelim.length();
            } else {
                char ch = name.charAt(i);
                if ('\\' == ch) {
                    builder.append('\\');
                }
                builder.append(ch);
                i++;
            }
        }
        return builder.toString();
    }

    /**
     * Builds result-set columns for a select list, using the list position as the ordinal.
     * Function calls are looked up by their label and plain columns by name. A selection with no
     * collected stats gets a fresh column whose single count of type 2 makes it a VARCHAR string.
     */
    protected List<ColumnInfo2> toColumnInfos(String alias,
                                              String tableName,
                                              ExpressionList<Column> selections,
                                              TableIdentifier tableInfo,
                                              ElementDef elementDef) {
        ArrayList<ColumnInfo2> infos = new ArrayList<>();

        for (int i = 0; i < selections.size(); i++) {
            Column expr = selections.get(i);
            String name = expr.getLabel();
            ColumnStats s = expr instanceof FunctionCall ? elementDef.findColumn(name) : elementDef.findColumn(expr.getName());
            if (s == null) {
                s = new ColumnStats(expr.getName(), false);
                s.typeCounts[2]++;
            }

            infos.add(ColumnFactory.create(i, alias, tableName, expr, tableInfo, s, connection));
        }

        return infos;
    }


    /**
     * Turns every collected column into a ColumnInfo2 in collection order. With
     * sortColumnsIfDelimInName, the names are also fed to a delimiter-aware ordering and a name
     * map, and the result is rebuilt in that order with ordinals renumbered from 0. If two columns
     * share a name, the map keeps the later one.
     */
    protected List<ColumnInfo2> toColumnInfoList(ElementDef elementDef,
                                                 String catalog,
                                                 String tableName,
                                                 boolean sortColumnsIfDelimInName) {
        ArrayList<ColumnInfo2> infos = new ArrayList<>();

        // Optionally order the columns by name, taking the field delimiter into account.
        StringListOrdering ordering = null;
        HashMap<String, ColumnInfo2> map = null;
        if (sortColumnsIfDelimInName) {
            // The ordering compares names using the path separator as its delimiter.
            OrderingOptions ord = new OrderingOptions();
            ord.useDelimiter = true;
            ord.delimiter = config.pathSeparator;
            ordering = new StringListOrdering(ord);
            map = new HashMap<>();
        }
        for (int i = 0; i < elementDef.columns.size(); i++) {
            ColumnStats columnStats = elementDef.columns.get(i);

            // Columns count as view columns when the ElementDef was built for CatalogQuery.View,
            // which leaves the insert and update flags off in ColumnFactory.
            ColumnInfo2 columnInfo = ColumnFactory.create(i,
                    catalog,
                    tableName,
                    elementDef.tableName,
                    elementDef.type == CatalogQuery.View,
                    columnStats,
                    connection);
            infos.add(columnInfo);
            if (sortColumnsIfDelimInName) {
                ordering.add(columnInfo.getName(), null);
                map.put(columnInfo.getName(), columnInfo);
            }
        }

        if (!sortColumnsIfDelimInName)
            return infos;

        ArrayList<ColumnInfo2> orderedInfos = new ArrayList<ColumnInfo2>();
        ArrayList<String> keyList = ordering.toList();
        for (int i = 0; i < keyList.size(); i++) {
            ColumnInfo2 ci = map.get(keyList.get(i));
            if (ci == null)
                continue;

            // Re-create the column info with the new ordinal position
            orderedInfos.add(new ColumnInfo2(i, ci));
        }
        return orderedInfos;
    }

    // This class creates the ColumnInfo implementations for the various sources
    static class ColumnFactory {

        /**
         * Builds catalog metadata for one collected column. The SQL type is the JDBC code of the
         * dominant BSON type, or VARCHAR for every column when TypeDetectionScheme is None, and
         * size bounds come from the type resolver. For example, a column mostly holding int32
         * values gets type 4 and SystemDataType integer; with scheme None it gets 12 and string,
         * while __SOURCE_BSON_TYPE_NAME still says integer.
         */
        public static ColumnInfo2 create(int ordinalPosition,
                                         String catalog,
                                         String schema,
                                         String table,
                                         boolean isView,
                                         ColumnStats columnStats,
                                         MongoConnection2 connection) {
            int sqlTypeCode = allStrings(connection.getSettings()) ?
                    12 : jdbcType(columnStats.dominantType());
            TypeResolver typeResolver = null;
            // The resolver comes from the connection context when that is a Connection2; otherwise
            // a default resolver is built for this call.
            if (connection.getContext() instanceof Connection2) {
                typeResolver = ((Connection2) connection.getContext()).getTypeResolver();
            } else {
                // fall back to default
                typeResolver = new DefaultTypeResolver(null);
            }
            TypeBounds tb = null;
            try {
                tb = typeResolver.resolve(sqlTypeCode, -1, -1, -1);
            } catch (Exception ex) {
                // Resolver failures are rethrown unchecked, since this method declares no checked
                // exceptions.
                throw new RuntimeException(StringUtils.getMessage(ex), ex);
            }
            int displaySize = tb.columnSize;
            // With size detection on, a VARCHAR column reports the longest serialized value seen
            // instead of the resolver's size.
            if (sqlTypeCode == 12 && connection.getSettings().columnSizeDetect) {
                displaySize = columnStats.maxLength;
            }
            int precision = tb.precision;
            int scale = tb.scale;
            boolean isNullable = columnStats.nullable;
            // A column is read-only exactly when it is not nullable.
            boolean isReadOnly = !isNullable;

            // SystemDataType
            Hashtable<String, String> md = new Hashtable<String, String>();
            int bsonTypeCode = columnStats.dominantType();
            String systemDataType = null;
            if (allStrings(connection.getSettings())) {
                systemDataType = bsonTypeName(2);
            } else {
                systemDataType = bsonTypeName(bsonTypeCode);
            }
            md.put("SystemDataType",
                    systemDataType);
            md.put("__SOURCE_BSON_TYPE_NAME",
                    bsonTypeName(bsonTypeCode));
            // this is to support binary wrapper which uses string representation of binary
            if (columnStats.binaryWrapper) {
                // A binary pair column is reported as VARBINARY whatever types were counted, and
                // its bsonpath points at the .$binary child, e.g. column img gets img.$binary.
                sqlTypeCode = jdbcType(5);
                if (allStrings(connection.getSettings())) {
                    systemDataType = bsonTypeName(2);
                } else {
                    systemDataType = bsonTypeName(5);
                }
                md.put("SystemDataType",
                        systemDataType);
                md.put("__SOURCE_BSON_TYPE_NAME",
                        bsonTypeName(5));

                md.put("other:bsonpath",
                        columnStats.name + ".$binary");

            }
            // Runs after the binary branch, so an alias replaces a .$binary path in
            // other:bsonpath.
            if (columnStats.alias != null) {
                md.put("other:bsonpath",
                        columnStats.alias);
            }
            boolean isInsertable = false;
            boolean isUpdatable = false;
            boolean isRequired = false;
            // View columns stay non-insertable, non-updatable and not required. Table columns are
            // insertable and updatable, except that a column named _id cannot be updated.
            if (!isView) {
                isInsertable = true;
                isUpdatable = true;
                if (StringUtils.equalsNullSafe(columnStats.name, "_id")) {
                    isUpdatable = false;
                }
                isRequired = columnStats.required && isInsertable;
            }
            md.put("IsInsertable",
                    isInsertable ? "true" : "false");
            md.put("IsUpdateable",
                    isUpdatable ? "true" : "false");
            md.put("IsRequired",
                    isRequired ? "true" : "false");
            if (columnStats.pseudo) {
                md.put("IsPseudoColumn", "true");
            }

            // Auto-increment covers documents kept as their own column when flattenObjects is on,
            // and the top-level _id when generateId is set.
            boolean isAutoIncrement = (columnStats.dominantType() == 3 && connection.getSettings().flattenObjects) ||
                    (columnStats.idColumn && connection.getSettings().generateId);

            ColumnInfo2 columnInfo = new ColumnInfo2(
                    ordinalPosition,
                    catalog,
                    schema,
                    table,
                    columnStats.name,
                    sqlTypeCode,
                    displaySize,
                    precision,
                    scale,
                    false,
                    false,
                    isAutoIncrement,
                    isReadOnly,
                    isView,
                    isNullable,
                    false,
                    columnStats.sourceTable,
                    columnStats.sourceColumn,
                    md);
            // A column is a key when its stats mark it as one or when it is the top-level _id.
            columnInfo.key = columnStats.isKey || columnStats.idColumn;
            columnInfo.description = columnStats.description;

            return columnInfo;
        }

        /**
         * Builds result-set metadata for one select-list column. A declared length on the
         * expression, e.g. 50, is passed to the resolver as the storage spec "50"; without one the
         * spec is null. The table comes from the expression and falls back to tid. Only long,
         * int32, double and decimal columns get IsUnsigned=false.
         */
        public static ColumnInfo2 create(int ordinalPosition,
                                         String catalog,
                                         String schema,
                                         Column expr,
                                         TableIdentifier tid,
                                         ColumnStats columnStats,
                                         MongoConnection2 connection) {
            int bsonTypeCode = columnStats.dominantType();
            int sqlTypeCode = allStrings(connection.getSettings()) ?
                    12 : jdbcType(bsonTypeCode);

            TypeResolver typeResolver = null;
            if (connection.getContext() instanceof Connection2) {
                typeResolver = ((Connection2) connection.getContext()).getTypeResolver();
            } else {
                // fall back to default
                typeResolver = new DefaultTypeResolver(null);
            }
            String storageSpec =
                    expr.getDataType() != null &&
                            expr.getDataType().getLength() > 0 ?
                            expr.getDataType().getLength() + "" :
                            null;
            TypeBounds tb = null;
            try {
                tb = typeResolver.resolve(sqlTypeCode,
                        storageSpec,
                        -1,
                        -1);
            } catch (Exception ex) {
                throw new RuntimeException(StringUtils.getMessage(ex), ex);
            }
            int displaySize = tb.columnSize;
            int precision = tb.precision;
            int scale = tb.scale;
            boolean isNullable = columnStats.nullable;
            boolean isReadOnly = !isNullable;

            String label = expr.getLabel();

            Hashtable<String, String> md = new Hashtable<String, String>();
            if (allStrings(connection.getSettings())) {
                md.put("SystemDataType",
                        bsonTypeName(0x02));
            } else {
                md.put("SystemDataType",
                        bsonTypeName(columnStats.dominantType()));
            }
            md.put("__SOURCE_BSON_TYPE_NAME",
                    bsonTypeName(columnStats.dominantType()));

            boolean isSigned = (bsonTypeCode == 18 ||
                    bsonTypeCode == 16 ||
                    bsonTypeCode == 1 ||
                    bsonTypeCode == 19) ? true : false;
            if (isSigned) {
                md.put("IsUnsigned",
                        "false");
            }
            TableIdentifier ti = null != expr.getTable() ? expr.getTable() : tid;
            return new ColumnMeta(
                    ordinalPosition,
                    catalog,
                    schema,
                    ti.getName(),
                    ti.getAlias(),
                    columnStats.name,
                    label,
                    sqlTypeCode,
                    0,
                    displaySize,
                    precision,
                    scale,
                    false,
                    false,
                    false,
                    isReadOnly,
                    false,
                    isNullable,
                    false,
                    null,
                    null,
                    ColumnTypes.toPropertyList(null, md));
        }

        /**
         * Copies type, size and flags from an existing column, but takes the name, label and table
         * from the select expression, and attaches no property list.
         */
        public static ColumnInfo2 create(int ordinalPosition,
                                         String catalog,
                                         String schema,
                                         Column expr,
                                         TableIdentifier tid,
                                         ColumnInfo2 inColumn) {
            TableIdentifier ti = null != expr.getTable() ? expr.getTable() : tid;
            ColumnMeta cm = new ColumnMeta(
                    ordinalPosition,
                    catalog,
                    schema,
                    ti.getName(),
                    ti.getAlias(),
                    expr.getName(),
                    expr.getLabel(),
                    inColumn.getSqlType(),
                    0,
                    inColumn.getDisplaySize(),
                    inColumn.getPrecision(),
                    inColumn.getScale(),
                    inColumn.isCaseSensitive(),
                    inColumn.isCurrency(),
                    inColumn.isAutoIncrement(),
                    inColumn.isReadOnly(),
                    inColumn.isFromView(),
                    inColumn.isNullable(),
                    inColumn.isSigned(),
                    inColumn.getSourceTable(),
                    inColumn.getSourceColumn(),
                    (List) null); // no properties
            return cm;
        }

        /**
         * Describes a function-call result as a read-only, non-nullable VARCHAR with no catalog,
         * schema or table, sized by the resolver's default bounds; resolver errors propagate as
         * declared.
         */
        public static ColumnInfo2 create(int ordinalPosition,
                                         FunctionCall expr,
                                         ConnectionSettings2 connection) throws Exception {
            int sqlTypeCode = 12;
            TypeResolver typeResolver = null;
            if (connection instanceof Connection2) {
                typeResolver = ((Connection2) connection).getTypeResolver();
            } else {
                // fall back to default
                typeResolver = new DefaultTypeResolver(null);
            }
            TypeBounds tb = typeResolver.resolve(sqlTypeCode,
                    -1,
                    -1,
                    -1);
            return new ColumnMeta(
                    ordinalPosition,
                    (String) null,
                    (String) null,
                    (String) null,
                    (String) null,
                    expr.getName(),
                    expr.getLabel(),
                    sqlTypeCode,
                    0,
                    tb.columnSize,
                    tb.precision,
                    tb.scale,
                    false,
                    false,
                    false,
                    true,
                    false,
                    false,
                    false,
                    (String) null,
                    (String) null,
                    (List) null); // no metadata
        }
    }
}
