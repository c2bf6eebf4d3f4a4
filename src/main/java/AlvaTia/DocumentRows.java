package AlvaTia;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of documents read by a native query or a procedure: a column for each field the
 * documents have (or that the projection keeps), typed by the BSON type of its values; a
 * document or array field is given as JSON text, and a field whose values differ in type as text.
 */
final class DocumentRows implements AlterColumnRequest {
    private final ColumnInfo2[] columns;
    private final List<Object[]> rows;
    private int position = -1;

    DocumentRows(ColumnInfo2[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * The rows of the documents. With fields to include, only those (and _id unless excluded) are
     * columns; otherwise every field but the excluded ones.
     */
    static DocumentRows of(List<DocumentBuilder> documents, List<NamedFlag> projection, ConnectionConfig config) {
        ExtendedJsonWriter json = new ExtendedJsonWriter(false, config.datetimeFormat, config.readLevelHolder);
        LinkedHashMap<String, Integer> types = new LinkedHashMap<String, Integer>();
        List<String> excluded = new ArrayList<String>();
        boolean including = false;
        boolean idExcluded = false;
        for (NamedFlag flag : projection == null ? new ArrayList<NamedFlag>() : projection) {
            String name = flag.name.trim();
            if (name.startsWith("'") || name.startsWith("\"")) {
                name = StringUtils.stripQuotes(name);
            }
            if (flag.active) {
                including = true;
                types.put(name, null);
            } else if ("_id".equals(name)) {
                idExcluded = true;
            } else {
                excluded.add(name);
            }
        }
        if (including && !idExcluded && !types.containsKey("_id")) {
            LinkedHashMap<String, Integer> withId = new LinkedHashMap<String, Integer>();
            withId.put("_id", null);
            withId.putAll(types);
            types = withId;
        }
        if (!including) {
            for (DocumentBuilder document : documents) {
                for (int i = 0; i < document.childCount(); i++) {
                    String name = document.getChild(i).name;
                    if (!types.containsKey(name) && !excluded.contains(name) && !(idExcluded && "_id".equals(name))) {
                        types.put(name, null);
                    }
                }
            }
        }
        for (DocumentBuilder document : documents) {
            for (Map.Entry<String, Integer> entry : types.entrySet()) {
                DocumentBuilder field = find(document, entry.getKey());
                if (field == null || field.type == 10 || field.type == 6) {
                    continue;
                }
                int sqlType = sqlType(field.type);
                if (entry.getValue() == null) {
                    entry.setValue(sqlType);
                } else if (entry.getValue() != sqlType) {
                    entry.setValue(Types.VARCHAR);
                }
            }
        }
        ColumnInfo2[] columns = new ColumnInfo2[types.size()];
        int c = 0;
        for (Map.Entry<String, Integer> entry : types.entrySet()) {
            int sqlType = entry.getValue() == null ? Types.VARCHAR : entry.getValue();
            columns[c] = new ColumnInfo2(c, new ColumnInfo2(entry.getKey(), sqlType, sqlType == Types.VARCHAR ? 2000 : 0));
            c++;
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (DocumentBuilder document : documents) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                DocumentBuilder field = find(document, columns[i].getName());
                Object value = field == null ? null : valueOf(field, json);
                if (value != null && columns[i].getDataType() == Types.VARCHAR && !(value instanceof String)) {
                    value = String.valueOf(value);
                }
                row[i] = value;
            }
            rows.add(row);
        }
        return new DocumentRows(columns, rows);
    }

    /** The field at a dotted path of the document, or null. */
    private static DocumentBuilder find(DocumentBuilder document, String path) {
        DocumentBuilder node = document.getChildByName(path);
        if (node != null || path.indexOf('.') < 0) {
            return node;
        }
        node = document;
        for (String part : path.split("\\.")) {
            node = node == null ? null : node.getChildByName(part);
        }
        return node;
    }

    private static int sqlType(int bsonType) {
        switch (bsonType) {
            case 1: return Types.DOUBLE;
            case 8: return Types.BOOLEAN;
            case 9: return Types.TIMESTAMP;
            case 16: return Types.INTEGER;
            case 18: return Types.BIGINT;
            case 19: return Types.DECIMAL;
            default: return Types.VARCHAR;
        }
    }

    private static Object valueOf(DocumentBuilder field, ExtendedJsonWriter json) {
        Object value = field.value;
        switch (field.type) {
            case 6:
            case 10:
                return null;
            case 1:
                return value instanceof String ? Double.valueOf((String) value) : value;
            case 2:
            case 7:
                return value == null ? null : String.valueOf(value);
            case 8:
                return value instanceof String ? Boolean.valueOf((String) value) : value;
            case 9:
                return value instanceof Number ? new Timestamp(((Number) value).longValue())
                        : value instanceof String ? new Timestamp(Long.parseLong((String) value)) : value;
            case 16:
                return value instanceof String ? Integer.valueOf((String) value) : value;
            case 18:
                return value instanceof String ? Long.valueOf((String) value) : value;
            case 19:
                return value instanceof String ? new java.math.BigDecimal((String) value) : value;
            default:
                json.serialize(field);
                return json.getResult();
        }
    }

    @Override
    public boolean next() throws Exception {
        if (this.position < this.rows.size()) {
            this.position++;
        }
        return this.position < this.rows.size();
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        return this.columns;
    }

    @Override
    public Object getValue(int column) throws Exception {
        if (this.position < 0 || this.position >= this.rows.size()) {
            throw new DriverException("DocumentRows", ErrorMessages.format("The cursor is not on a row."));
        }
        return this.rows.get(this.position)[column];
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception {
        Object value = getValue(column);
        if (value == null || value instanceof String && sqlType == Types.VARCHAR) {
            return value;
        }
        if (sqlType == Types.VARCHAR || sqlType == Types.CHAR || sqlType == Types.LONGVARCHAR
                || sqlType == Types.NVARCHAR || sqlType == Types.LONGNVARCHAR) {
            return String.valueOf(value);
        }
        return value instanceof String ? SystemTableCursor.convert((String) value, sqlType) : value;
    }

    @Override
    public int getColumnCount() {
        return this.columns.length;
    }

    @Override
    public int getRowCount() throws Exception {
        return this.rows.size();
    }
}
