/*
 * Static helpers for a SQL layer over MongoDB. They inspect a parsed query's select list, ORDER
 * BY, LIMIT and OFFSET (canUseSample and its checks) and find whether a name is a collection, view
 * or array table through ConnectionSettings2 metadata, searching tables before views. They also
 * build 12-byte hex object ids, reorder legacy GUID bytes and decode typed byte slices. The id
 * generator shares one counter across threads, guarded by a lock; the other methods keep no state.
 */
package AlvaTia;

import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

public final class MongoSqlUtils {

    private static final BigDecimal NULL_DECIMAL = null;
    public static Locale defaultLocale;
    public static final String[] AGGREGATE_FUNCTIONS;
    public static final String[] CONTENT_TYPES;
    private static Object lock;
    /**
     * Starts from a random int at class load and changes only inside nextCounter under the lock;
     * overflow wraps, and only its low 24 bits reach an id.
     */
    private static int counter;

    static {
        defaultLocale = Locale.US;
        AGGREGATE_FUNCTIONS = new String[]{"AVG", "SUM", "MIN", "MAX", "COUNT", "COUNT_DISTINCT"};
        CONTENT_TYPES = new String[]{"DOCUMENT", "TEXT"};
        lock = new Object();
        counter = new Random().nextInt();
    }

    public static boolean isRandFunction(Expression expression) {
        // Matches RAND ignoring case, and only the zero-argument form, so RAND(5) gives false.
        if (!(expression instanceof FunctionCall)) {
            return false;
        } else {
            FunctionCall function = (FunctionCall) expression;
            return StringUtils.equalsIgnoreCase("RAND", function.getName()) && function.getArguments().size() == 0;
        }
    }

    public static boolean isDocumentFunction(Expression expression) {
        if (!(expression instanceof FunctionCall)) {
            return false;
        } else {
            FunctionCall function = (FunctionCall) expression;
            // A DOCUMENT call counts only with exactly one argument that is a column reference:
            // DOCUMENT(c) passes, but DOCUMENT(a, b) does not.
            return StringUtils.equalsIgnoreCase("DOCUMENT", function.getName()) && function.getArguments().size() == 1 && function.getArguments().get(0) instanceof ExpressionColumn;
        }
    }

    public static boolean hasSingleDocumentArg(ColumnDefinition definition) {
        // True only when the select list is a single valid DOCUMENT(column) item.
        return definition.getColumns().size() != 1 ? false : isDocumentFunction((Expression) definition.getColumns().get(0));
    }

    public static boolean hasDocumentArg(ColumnDefinition definition) {
        // Returns true at the first valid DOCUMENT(column) item in the select list; an empty list
        // gives false.
        Iterator iterator = definition.getColumns().iterator();

        Column column;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            column = (Column) iterator.next();
        } while (!isDocumentFunction(column));

        return true;
    }

    public static boolean isOrderedByRand(ColumnDefinition definition) {
        ExpressionList orderBy = definition.getOrderBy();
        // Requires exactly one ORDER BY item and that it is RAND(); no ORDER BY or a second sort
        // key gives false.
        return orderBy != null && orderBy.size() == 1 ? isRandFunction(((SelectItem) orderBy.get(0)).getExpression()) : false;
    }

    public static boolean canUseSample(ColumnDefinition definition) {
        // The query must be ordered only by RAND() and have a constant LIMIT above zero; each
        // later check can only reject.
        if (!isOrderedByRand(definition)) {
            return false;
        } else if (definition.getLimit() != null && definition.getLimit().isConstant() && definition.getLimitValue() > 0) {
            if (definition.getOffset() != null) {
                if (!definition.getOffset().isConstant() || definition.getOffsetValue() < 0) {
                    return false;
                }

                // Widened to long so the sum cannot overflow: offset 2147483000 plus limit 1000 is
                // 2147484000, above 2147483647, so it is rejected.
                if ((long) definition.getOffsetValue() + definition.getLimitValue() > 2147483647L) {
                    return false;
                }
            }

            if (definition.getTable() != null && definition.getTable().isJoin()) {
                return false;
            } else {
                Iterator iterator = definition.getColumns().iterator();

                while (true) {
                    Column column;
                    String name;
                    do {
                        do {
                            if (!iterator.hasNext()) {
                                // Reached after every column passes; a DOCUMENT(column) item is
                                // still rejected together with DISTINCT or GROUP BY.
                                if (hasDocumentArg(definition) && (definition.isDistinct() || definition.getGroupBy().size() > 0)) {
                                    return false;
                                }

                                return true;
                            }

                            column = (Column) iterator.next();
                        } while (!(column instanceof FunctionCall));

                        // The scan skips non-function columns and continues while a call is
                        // neither TEXT nor a DOCUMENT call without a single column argument;
                        // either of those returns false.
                        name = ((FunctionCall) column).getName();
                    } while (!StringUtils.equalsIgnoreCase("TEXT", name) && (!StringUtils.equalsIgnoreCase("DOCUMENT", name) || isDocumentFunction(column)));

                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Checks that no column name starts with another. After sorting, any name that is a prefix of
     * another sorts directly before a name it prefixes, so comparing neighbours is enough. For a,
     * a.b, c the pair a and a.b gives false, and duplicate names also give false. Lists of zero or
     * one name pass.
     */
    public static boolean hasNoPrefixConflict(ColumnDefinition definition) {
        int size = definition.getColumns().size();
        if (size <= 1) {
            return true;
        } else {
            String[] names = new String[size];

            for (int i = 0; i < size; ++i) {
                names[i] = ((Column) definition.getColumns().get(i)).getName();
            }

            java.util.Arrays.sort(names);

            for (int i = 1; i < names.length; ++i) {
                if (names[i].startsWith(names[i - 1])) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Returns true at the first function-call column whose name matches an entry of functionNames,
     * ignoring case; non-function columns are skipped, and an empty array gives false.
     */
    public static boolean callsAnyFunction(ColumnDefinition definition, String[] functionNames) {
        Iterator iterator = definition.getColumns().iterator();

        while (true) {
            while (true) {
                Column column;
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }

                    column = (Column) iterator.next();
                } while (!(column instanceof FunctionCall));

                boolean found = false;

                for (int i = 0; i < functionNames.length; ++i) {
                    if (StringUtils.equalsIgnoreCase(functionNames[i], column.getName())) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    return true;
                }
            }
        }
    }

    // 12-byte id: 4 bytes time, 3 bytes host hash, 2 bytes process id, 3 bytes counter
    public static String generateObjectId() {
        byte length = 12;
        long epochTicks = 621355968000000000L;
        byte[] id = new byte[length];
        // The epoch constant is added and then subtracted, so elapsed is milliseconds × 10000, and
        // dividing by 10,000,000 gives whole seconds: 5,000 ms gives elapsed 50,000,000 and
        // timestamp 5.
        long nowTicks = epochTicks + System.currentTimeMillis() * 10000L;
        long elapsed = nowTicks - epochTicks;
        int timestamp = (int) (elapsed / 10000000L);
        // The time bytes are written most significant first.
        id[0] = (byte) (timestamp >>> 24 & 255);
        id[1] = (byte) (timestamp >>> 16 & 255);
        id[2] = (byte) (timestamp >>> 8 & 255);
        id[3] = (byte) (timestamp & 255);
        byte[] hostHash = hashOf(localHostName());
        id[4] = hostHash[0];
        id[5] = hostHash[1];
        id[6] = hostHash[2];
        int pid = processId();
        // The process id and counter bytes are written least significant first, keeping only the
        // low 16 and 24 bits; pid 0x1234 gives 0x34, then 0x12.
        id[7] = (byte) (pid & 255);
        id[8] = (byte) (pid >>> 8 & 255);
        int count = nextCounter();
        id[9] = (byte) (count & 255);
        id[10] = (byte) (count >>> 8 & 255);
        id[11] = (byte) (count >>> 16 & 255);
        byte[] hex = StringUtils.toBytes(StringUtils.toHexString(id));

        try {
            // US-ASCII is a charset every Java platform must support, so the empty-string fallback
            // is not reached in practice.
            return new String(hex, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static int nextCounter() {
        // The lock makes each increment atomic, so threads calling generateObjectId at the same
        // time get distinct consecutive counter values.
        synchronized (lock) {
            return ++counter;
        }
    }

    private static String localHostName() {
        String hostName;
        try {
            // Falls back to the literal localhost when the lookup throws.
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            hostName = "localhost";
        }

        return hostName;
    }

    private static int processId() {
        int pid = 0;
        // The text before '@' in the runtime name is parsed as the id; if the name has no '@', the
        // id stays 0.
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int index = name.indexOf("@");
        if (index > -1) {
            String pidText = name.substring(0, index);
            pid = Integer.parseInt(pidText);
        }

        return pid;
    }

    /**
     * Returns the MD5 of the text's bytes, or an empty array if conversion or hashing throws.
     */
    private static byte[] hashOf(String text) {
        byte[] result = new byte[0];

        try {
            byte[] bytes = StringUtils.toBytes(text);
            result = md5(bytes);
        } catch (Exception e) {
            ;
        }

        return result;
    }

    public static byte[] md5(byte[] data) {
        byte[] hash = new byte[0];

        try {
            hash = java.security.MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            ;
        }

        return hash;
    }

    public static String resolveSchema(TableIdentifier table, ConnectionConfig config) {
        // An explicit schema on the table wins; otherwise the connection's configured database is
        // used.
        return table.getSchema() != null ? table.getSchema() : config.database;
    }

    public static CatalogQuery getTableType(ConnectionSettings2 settings, String schema, String table) throws Exception {
        // Searches tables first; a null result or a throw from the table lookup moves on to views,
        // and a throw from the view lookup means NonExists. The native type property then picks
        // the result, and unknown values give Unknown.
        TableList tables = new TableList(settings.getTables(settings.getDefaultCatalog(), schema, table));
        TableInfo info = null;

        try {
            info = tables.find(table);
        } catch (Exception e) {
        }

        if (info == null) {
            tables = new TableList(settings.getViews(settings.getDefaultCatalog(), schema, table));

            try {
                info = tables.find(table);
            } catch (Exception e) {
                return CatalogQuery.NonExists;
            }
        }

        String nativeType = info.getProperty("NativeTableType");
        if (StringUtils.equalsIgnoreCase("View", nativeType)) {
            return CatalogQuery.View;
        } else if (StringUtils.equalsIgnoreCase("ArrayObject", nativeType)) {
            return CatalogQuery.ArrayObject;
        } else if (StringUtils.equalsIgnoreCase("Collection", nativeType)) {
            return CatalogQuery.Collection;
        } else {
            return CatalogQuery.Unknown;
        }
    }

    /**
     * Same mapping as the last step of getTableType, except that TABLE also counts as Collection;
     * any other text gives Unknown.
     */
    public static CatalogQuery tableTypeOf(String nativeType) {
        if (StringUtils.equalsIgnoreCase("View", nativeType)) {
            return CatalogQuery.View;
        } else if (StringUtils.equalsIgnoreCase("ArrayObject", nativeType)) {
            return CatalogQuery.ArrayObject;
        } else if (StringUtils.equalsIgnoreCase("Collection", nativeType)) {
            return CatalogQuery.Collection;
        } else if (StringUtils.equalsIgnoreCase("TABLE", nativeType)) {
            return CatalogQuery.Collection;
        } else {
            return CatalogQuery.Unknown;
        }
    }

    // False when two array tables follow each other in the table's parent chain.
    public static boolean isSingleArrayChain(ConnectionSettings2 settings, String schema, String table, ConnectionConfig config) throws Exception {
        // Builds the chain from the given name up through each parent that trimToMatch returns,
        // stopping at null or empty. Each name's type is then looked up with getTableType in chain
        // order, one metadata query per name; ArrayObject, Collection, ArrayObject passes because
        // only neighbours are compared.
        String name = TableIdentifier.parse(table).getName();
        TableDescriptor descriptor = TableDescriptor.forTable(TableIdentifier.parse(name), settings);
        ArrayList<String> chain = new ArrayList();
        chain.add(table);

        for (String parent = PathNode.trimToMatch(descriptor.tableItem, table, config.flattenArrays); !StringUtils.isNullOrEmpty(parent); parent = PathNode.trimToMatch(descriptor.tableItem, parent, config.flattenArrays)) {
            chain.add(parent);
        }

        CatalogQuery previousType = CatalogQuery.Unknown;

        Iterator<String> iterator = chain.iterator();
        while (iterator.hasNext()) {
            name = iterator.next();
            CatalogQuery type = getTableType(settings, schema, name);
            if (previousType == CatalogQuery.ArrayObject && type == CatalogQuery.ArrayObject) {
                return false;
            }

            previousType = type;
        }

        return true;
    }

    public static boolean hasTableNamed(ConnectionSettings2 settings, boolean views, String schema, String table) throws Exception {
        // Lists every table or view of the schema with no name filter and compares names ignoring
        // case, returning at the first match.
        TableInfo[] infos = new TableInfo[0];
        if (views) {
            infos = settings.getViews(null, schema, null);
        } else {
            infos = settings.getTables(null, schema, null);
        }

        TableInfo[] candidates = infos;
        int count = infos.length;

        for (int i = 0; i < count; ++i) {
            TableInfo info = candidates[i];
            if (StringUtils.equalsIgnoreCase(info.getName(), table)) {
                return true;
            }
        }

        return false;
    }

    public static ResultColumn copyColumn(int index, ColumnInfo2 column, String label) {
        // Copies every metadata field of the source column but takes the index and label from the
        // arguments.
        return new ResultColumn(index, column.getCatalogName(), column.getSchemaName(), column.getTableName(),
                column.getColumnName(), column.getBaseColumnName(), label, column.getDataType(), column.getDataTypeName(),
                column.getColumnSize(), column.getPrecision(), column.getScale(), column.getNullable(),
                column.getAutoIncrement(), column.getReadOnly(), column.getKey(), column.getCaseSensitive(),
                column.getSearchable(), column.getCurrency(), column.getSigned(), column.getDefaultValue(),
                ColumnTypes.resolveType((ColumnSource) column));
    }

    public static byte[] reverseForLegacy(byte[] bytes, GuidRepresentation representation) {
        // Reverses in place and returns the same array. CSharpLegacy reverses bytes 0–3, 4–5 and
        // 6–7 separately, and JavaLegacy reverses bytes 0–7 and 8–15. Standard, PythonLegacy or
        // any other value leave the bytes untouched.
        if (representation != GuidRepresentation.Standard && representation != GuidRepresentation.PythonLegacy) {
            if (representation == GuidRepresentation.CSharpLegacy) {
                reverseRange(bytes, 0, 4);
                reverseRange(bytes, 4, 2);
                reverseRange(bytes, 6, 2);
            } else if (representation == GuidRepresentation.JavaLegacy) {
                reverseRange(bytes, 0, 8);
                reverseRange(bytes, 8, 8);
            }

            return bytes;
        } else {
            return bytes;
        }
    }

    private static void reverseRange(byte[] bytes, int offset, int length) {
        // Swaps from both ends toward the middle: offset 4, length 2 swaps bytes 4 and 5, and
        // length 1 or 0 changes nothing.
        int end = offset + length - 1;

        for (int start = offset; start < end; --end) {
            byte tmp = bytes[start];
            bytes[start] = bytes[end];
            bytes[end] = tmp;
            ++start;
        }
    }

    public static <T> T requireNonNull(T value, String name) throws RuntimeException {
        if (value != null) {
            return value;
        } else {
            throw new IllegalArgumentException("The value of '" + name + "' can not be NULL.");
        }
    }

    public static <T> T requireEqual(T value, Object expected, String name) throws RuntimeException {
        // The value must be non-null, because equals is called on it.
        if (value.equals(expected)) {
            return value;
        } else {
            throw new IllegalArgumentException("The value of '" + name + "' should be equal to " + expected.toString() + ".");
        }
    }

    public static <T> T requireOneOf(T value, String name, Object... allowed) throws RuntimeException {
        Object[] candidates = allowed;
        int count = allowed.length;

        for (int i = 0; i < count; ++i) {
            Object candidate = candidates[i];
            // Null entries in allowed are skipped; the first equal entry returns the value.
            if (candidate != null && candidate.equals(value)) {
                return value;
            }
        }

        throw new IllegalArgumentException("The value " + value.toString() + "of '" + name + "' is not expected.");
    }

    public static void requireWireVersion(ConnectionConfig config) throws DriverException {
        // Returns silently when the protocol version reports wire-version support; otherwise
        // throws a data-source DriverException with code 0.
        if (config.protocolVersion.isWireVersionSupported()) {
            return;
        } else {
            throw ErrorFactory2.create((new DriverMessage.Builder()).setCode(0).setCategory(ErrorCategory.DATA_SOURCE).setMessage("The MongoDB server MaxWireVersion should be higher or equal to 3.0.").build());
        }
    }

    public static String[] splitQualifiedName(String name, String defaultSchema) {
        if (StringUtils.isNullOrEmpty(name)) {
            return new String[]{defaultSchema, name};
        } else {
            int index = name.indexOf(".");
            // Splits at the first dot only, and a leading dot or no dot keeps the whole name under
            // the default schema: db.coll.sub gives db and coll.sub, and .x gives the default
            // schema and .x.
            return index <= 0 ? new String[]{defaultSchema, name} : new String[]{name.substring(0, index), name.substring(index + 1)};
        }
    }

    // Maps a SQL type name to the matching BSON type alias.
    public static String toBsonTypeAlias(String typeName) {
        // Matching ignores case, and any name not listed, such as CHAR or DATE, maps to string; a
        // null name throws on toUpperCase.
        switch (typeName.toUpperCase()) {
            case "BIGINT":
                return "long";
            case "BINARY":
            case "VARBINARY":
                return "binData";
            case "BIT":
            case "BOOLEAN":
                return "bool";
            case "TIMESTAMP":
                return "timestamp";
            case "DECIMAL":
                return "decimal";
            case "DOUBLE":
                return "double";
            case "INTEGER":
            case "INT":
                return "int";
            case "VARCHAR":
                return "string";
            default:
                return "string";
        }
    }

    public static Object decodeValue(int type, byte[] bytes, int offset, int length) throws Exception {
        String text;
        // The type code picks how the slice becomes text: code 5 as hex, code 10 as null, and all
        // others as UTF-8; the second switch then parses that text.
        if (type == 5) {
            text = StringUtils.toHexString(java.util.Arrays.copyOfRange(bytes, offset, offset + length));
        } else if (type == 10) {
            text = null;
        } else {
            text = new String(bytes, offset, length, java.nio.charset.StandardCharsets.UTF_8);
        }
        Object value;
        // The numeric and boolean parses pass 0 or false as their default argument; code 19 uses
        // the BigDecimal constructor, which throws NumberFormatException on text it cannot parse.
        switch (type) {
            case 1:
                value = StringUtils.parseDouble(text, 0.0D);
                break;
            case 8:
                value = StringUtils.toBoolean(text, false);
                break;
            case 9:
            case 17:
            case 18:
                value = StringUtils.parseLong(text, 0L);
                break;
            case 16:
                value = StringUtils.parseInt(text, 0);
                break;
            case 19:
                value = new BigDecimal(text);
                break;
            default:
                value = text;
        }

        return value;
    }

    public static String unquote(String text) {
        // Null or empty input is returned as is; otherwise StringUtils.stripQuotes runs twice in a
        // row.
        if (StringUtils.isNullOrEmpty(text)) {
            return text;
        } else {
            text = StringUtils.stripQuotes(text);
            text = StringUtils.stripQuotes(text);
            return text;
        }
    }
}
