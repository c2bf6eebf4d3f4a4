package AlvaTia;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Describes one column of a table or a result: names, JDBC type, sizes, flags
 * and free-form properties (SystemDataType, other:bsonpath, IsInsertable, ...).
 */
public class ColumnInfo2 implements ColumnSource {
    protected int index;
    protected String catalogName;
    protected String schemaName;
    protected String tableName;
    protected String tableAlias;
    protected String name;
    protected String label;
    protected String typeName;
    protected int dataType;
    protected int dataSubType;
    protected int columnSize;
    protected int precision;
    protected int scale;
    protected boolean generated;
    protected boolean searchable = true;
    protected boolean hidden;
    protected boolean nullable = true;
    protected boolean readOnly;
    protected boolean key;
    protected boolean autoIncrement;
    protected boolean caseSensitive;
    protected boolean currency;
    protected boolean signed;
    protected boolean fromView;
    protected String sourceTable;
    protected String sourceColumn;
    protected String description;
    protected String defaultValue;
    protected final Hashtable<String, String> properties = new Hashtable<String, String>();

    protected ColumnInfo2() {
    }

    /** A simple column of the given JDBC type and size. */
    public ColumnInfo2(String name, int dataType, int columnSize) {
        this.index = -1;
        this.name = name;
        this.label = name;
        this.dataType = dataType;
        this.columnSize = columnSize;
    }

    /** A copy of <code>other</code> at another ordinal position. */
    public ColumnInfo2(int index, ColumnInfo2 other) {
        copyFrom(other);
        this.index = index;
    }

    /**
     * Full form: booleans are generated, searchable, hidden, nullable, readOnly, key, autoIncrement;
     * properties is a list of alternating names and values.
     */
    public ColumnInfo2(int index, String catalogName, String schemaName, String tableName, String name,
                       int dataType, int dataSubType, int columnSize, int precision, int scale,
                       boolean generated, boolean searchable, boolean hidden, boolean nullable, boolean readOnly,
                       boolean key, boolean autoIncrement, String description, String defaultValue, List properties) {
        this.index = index;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.name = name;
        this.label = name;
        this.dataType = dataType;
        this.dataSubType = dataSubType;
        this.columnSize = columnSize;
        this.precision = precision;
        this.scale = scale;
        this.generated = generated;
        this.searchable = searchable;
        this.hidden = hidden;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.key = key;
        this.autoIncrement = autoIncrement;
        this.description = description;
        this.defaultValue = defaultValue;
        addProperties(properties);
    }

    /**
     * Result column form, with the table alias and the column label: booleans are caseSensitive,
     * currency, autoIncrement, readOnly, fromView, nullable, signed; then the source table and column
     * and a list of alternating property names and values.
     */
    public ColumnInfo2(int index, String catalogName, String schemaName, String tableName, String tableAlias,
                       String name, String label, int dataType, int dataSubType, int columnSize, int precision,
                       int scale, boolean caseSensitive, boolean currency, boolean autoIncrement, boolean readOnly,
                       boolean fromView, boolean nullable, boolean signed, String sourceTable,
                       String sourceColumn, List properties) {
        this(index, catalogName, schemaName, tableName, name, dataType, columnSize, precision, scale,
                caseSensitive, currency, autoIncrement, readOnly, fromView, nullable, signed, sourceTable,
                sourceColumn, (Map<String, String>) null);
        this.tableAlias = tableAlias;
        this.label = label == null ? name : label;
        this.dataSubType = dataSubType;
        addProperties(properties);
    }

    /** Form used for sampled columns: flags of the result-set metadata, the source and a property map. */
    public ColumnInfo2(int index, String catalogName, String schemaName, String tableName, String name,
                       int dataType, int columnSize, int precision, int scale, boolean caseSensitive,
                       boolean currency, boolean autoIncrement, boolean readOnly, boolean fromView,
                       boolean nullable, boolean signed, String sourceTable, String sourceColumn,
                       Map<String, String> properties) {
        this.index = index;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.name = name;
        this.label = name;
        this.dataType = dataType;
        this.columnSize = columnSize;
        this.precision = precision;
        this.scale = scale;
        this.caseSensitive = caseSensitive;
        this.currency = currency;
        this.autoIncrement = autoIncrement;
        this.readOnly = readOnly;
        this.fromView = fromView;
        this.nullable = nullable;
        this.signed = signed;
        this.sourceTable = sourceTable;
        this.sourceColumn = sourceColumn;
        if (properties != null) {
            for (Map.Entry<String, String> e : properties.entrySet()) {
                setProperty(e.getKey(), e.getValue());
            }
        }
    }

    protected void copyFrom(ColumnInfo2 o) {
        index = o.index;
        catalogName = o.catalogName;
        schemaName = o.schemaName;
        tableName = o.tableName;
        tableAlias = o.tableAlias;
        name = o.name;
        label = o.label;
        typeName = o.typeName;
        dataType = o.dataType;
        dataSubType = o.dataSubType;
        columnSize = o.columnSize;
        precision = o.precision;
        scale = o.scale;
        generated = o.generated;
        searchable = o.searchable;
        hidden = o.hidden;
        nullable = o.nullable;
        readOnly = o.readOnly;
        key = o.key;
        autoIncrement = o.autoIncrement;
        caseSensitive = o.caseSensitive;
        currency = o.currency;
        signed = o.signed;
        fromView = o.fromView;
        sourceTable = o.sourceTable;
        sourceColumn = o.sourceColumn;
        description = o.description;
        defaultValue = o.defaultValue;
        properties.putAll(o.properties);
    }

    /** Adds a list of alternating property names and values. */
    protected void addProperties(List list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i + 1 < list.size(); i += 2) {
            Object k = list.get(i);
            Object v = list.get(i + 1);
            if (k != null && v != null) {
                properties.put(k.toString(), v.toString());
            }
        }
    }

    public void setProperty(String name, String value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public String getProperty(String name) {
        return name == null ? null : properties.get(name);
    }

    public String getAttribute(String name) {
        return getProperty(name);
    }

    public Hashtable<String, String> getProperties() {
        return properties;
    }

    public int getIndex() {
        return index;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getCatalog() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getSchema() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getName() {
        return name;
    }

    public String getColumnName() {
        return name;
    }

    public String getLabel() {
        return label == null ? name : label;
    }

    public String getBaseColumnName() {
        return sourceColumn != null ? sourceColumn : name;
    }

    public int getDataType() {
        return dataType;
    }

    public int getSqlType() {
        return dataType;
    }

    public int getType() {
        return dataType;
    }

    public int getTypeCode() {
        return dataType;
    }

    public int getDataSubType() {
        return dataSubType;
    }

    /** The JDBC type name of the column's type. */
    public String getTypeName() {
        return typeName != null ? typeName : typeName(dataType);
    }

    public String getDataTypeName() {
        return getTypeName();
    }

    /** The type in the data source (SystemDataType), e.g. bson:ObjectId. */
    public String getNativeType() {
        return getProperty("SystemDataType");
    }

    public int getColumnSize() {
        return columnSize;
    }

    public int getDisplaySize() {
        return columnSize;
    }

    public int getLength() {
        return columnSize;
    }

    public int getSize() {
        return columnSize;
    }

    public int getCharLength() {
        return columnSize;
    }

    /** Bytes needed to store the value: the precision of numbers, else the length. */
    public int getByteLength() {
        return precision > 0 ? precision : columnSize;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isGenerated() {
        return generated;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public boolean getSearchable() {
        return searchable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean getNullable() {
        return nullable;
    }

    /** As ResultSetMetaData.isNullable: 1 = columnNullable, 0 = columnNoNulls. */
    public int getNullability() {
        return nullable ? 1 : 0;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public boolean isWritable() {
        return !readOnly;
    }

    public boolean isDefinitelyWritable() {
        return false;
    }

    public boolean isKey() {
        return key;
    }

    public boolean isPrimaryKey() {
        return key;
    }

    public boolean getKey() {
        return key;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public boolean getAutoIncrement() {
        return autoIncrement;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean getCaseSensitive() {
        return caseSensitive;
    }

    public boolean isCurrency() {
        return currency;
    }

    public boolean getCurrency() {
        return currency;
    }

    /** Numbers are signed unless the IsUnsigned property says otherwise. */
    public boolean isSigned() {
        if (signed) {
            return true;
        }
        String unsigned = getProperty("IsUnsigned");
        if (unsigned != null) {
            return !"true".equalsIgnoreCase(unsigned);
        }
        switch (dataType) {
            case -6: case 5: case 4: case -5: case 6: case 7: case 8: case 2: case 3:
                return true;
            default:
                return false;
        }
    }

    public boolean getSigned() {
        return isSigned();
    }

    public boolean isFromView() {
        return fromView;
    }

    public String getSourceTable() {
        return sourceTable;
    }

    public String getSourceColumn() {
        return sourceColumn;
    }

    public String getDescription() {
        return description;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /** The Java class name of values of this column, as ResultSetMetaData.getColumnClassName. */
    public String getColumnClassName() {
        switch (dataType) {
            case -7: case 16: return "java.lang.Boolean";
            case -6: case 5: case 4: return "java.lang.Integer";
            case -5: return "java.lang.Long";
            case 6: case 8: return "java.lang.Double";
            case 7: return "java.lang.Float";
            case 2: case 3: return "java.math.BigDecimal";
            case 91: return "java.sql.Date";
            case 92: return "java.sql.Time";
            case 93: return "java.sql.Timestamp";
            case -2: case -3: case -4: case 2004: return "[B";
            default: return "java.lang.String";
        }
    }

    static String typeName(int sqlType) {
        switch (sqlType) {
            case -7: return "BIT";
            case -6: return "TINYINT";
            case 5: return "SMALLINT";
            case 4: return "INTEGER";
            case -5: return "BIGINT";
            case 6: return "FLOAT";
            case 7: return "REAL";
            case 8: return "DOUBLE";
            case 2: return "NUMERIC";
            case 3: return "DECIMAL";
            case 1: return "CHAR";
            case 12: return "VARCHAR";
            case -1: return "LONGVARCHAR";
            case 91: return "DATE";
            case 92: return "TIME";
            case 93: return "TIMESTAMP";
            case -2: return "BINARY";
            case -3: return "VARBINARY";
            case -4: return "LONGVARBINARY";
            case 16: return "BOOLEAN";
            case 2004: return "BLOB";
            case 2005: return "CLOB";
            case 66647: return "UUID";
            default: return "VARCHAR";
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
