package AlvaTia;

/**
 * A key column of a table: its position in the key, the key's name and the column.
 */
public class KeyInfo {
    private final short keySeq;
    private final String keyName;
    private final String catalog;
    private final String schema;
    private final String tableName;
    private final String columnName;
    private final String description;

    public KeyInfo(short keySeq, String keyName, String catalog, String schema, String tableName,
                   String columnName, String description) {
        this.keySeq = keySeq;
        this.keyName = keyName;
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
        this.columnName = columnName;
        this.description = description;
    }

    public short getKeySeq() {
        return keySeq;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getDescription() {
        return description;
    }
}
