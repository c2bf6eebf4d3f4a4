package AlvaTia;

/**
 * A foreign key column of a table as listed by the metadata.
 */
public class ForeignKeyInfo {
    private final String catalog;
    private final String schema;
    private final String table;
    private final String column;
    private final String primaryKeyName;
    private final String foreignKeyName;
    private final String referencedCatalog;
    private final String referencedSchema;
    private final String referencedTable;
    private final String referencedColumn;

    /** A referenced catalog or schema left null means the connection's default one. */
    public ForeignKeyInfo(String catalog, String schema, String table, String column, String primaryKeyName,
                          String foreignKeyName, String referencedCatalog, String referencedSchema,
                          String referencedTable, String referencedColumn) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.primaryKeyName = primaryKeyName;
        this.foreignKeyName = foreignKeyName;
        this.referencedCatalog = referencedCatalog;
        this.referencedSchema = referencedSchema;
        this.referencedTable = referencedTable;
        this.referencedColumn = referencedColumn;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getColumn() {
        return column;
    }

    public String getPrimaryKeyName() {
        return primaryKeyName;
    }

    public String getForeignKeyName() {
        return foreignKeyName;
    }

    public String getReferencedCatalog() {
        return referencedCatalog;
    }

    public String getReferencedSchema() {
        return referencedSchema;
    }

    public String getReferencedTable() {
        return referencedTable;
    }

    public String getReferencedColumn() {
        return referencedColumn;
    }
}
