package AlvaTia;

import java.util.List;

/**
 * A column of a query result, described as by ResultSetMetaData.
 */
public class ColumnMeta extends ColumnInfo2 {
    private boolean writable;
    private boolean definitelyWritable;
    private String columnClassName;

    /**
     * Booleans are caseSensitive, currency, autoIncrement, readOnly, fromView, nullable, signed;
     * properties is a list of alternating names and values.
     */
    public ColumnMeta(int index, String catalogName, String schemaName, String tableName, String tableAlias,
                      String name, String label, int dataType, int dataSubType, int columnSize, int precision,
                      int scale, boolean caseSensitive, boolean currency, boolean autoIncrement, boolean readOnly,
                      boolean fromView, boolean nullable, boolean signed, String sourceTable, String sourceColumn,
                      List properties) {
        super(index, catalogName, schemaName, tableName, tableAlias, name, label, dataType, dataSubType, columnSize,
                precision, scale, caseSensitive, currency, autoIncrement, readOnly, fromView, nullable, signed,
                sourceTable, sourceColumn, properties);
        this.writable = !readOnly;
    }

    /** The values of ResultSetMetaData's getters, in that interface's order. */
    public ColumnMeta(String catalogName, String schemaName, String tableName, String typeName, int dataType,
                      String name, String label, int precision, int scale, int displaySize, int nullability,
                      boolean autoIncrement, boolean caseSensitive, boolean searchable, boolean signed,
                      boolean currency, boolean readOnly, boolean writable, boolean definitelyWritable,
                      String columnClassName, String baseColumnName, List properties) {
        super(-1, catalogName, schemaName, tableName, null, name, label, dataType, 0, displaySize, precision, scale,
                caseSensitive, currency, autoIncrement, readOnly, false, nullability != 0, signed, null,
                baseColumnName, properties);
        this.typeName = typeName;
        this.searchable = searchable;
        this.writable = writable;
        this.definitelyWritable = definitelyWritable;
        this.columnClassName = columnClassName;
    }

    @Override
    public boolean isWritable() {
        return writable;
    }

    @Override
    public boolean isDefinitelyWritable() {
        return definitelyWritable;
    }

    @Override
    public String getColumnClassName() {
        return columnClassName != null ? columnClassName : super.getColumnClassName();
    }

    /**
     * A column named name of the given type name, in the schema named, with that size and precision; the
     * rest (JDBC type, scale, nullability, position) as the column base has them.
     */
    public static ColumnMeta create(String name, String typeName, String schemaName, int columnSize, int precision,
                                    ColumnInfo2 base) {
        ColumnMeta column = new ColumnMeta(base.getIndex(), null, schemaName, base.getTableName(), null, name, name,
                base.getDataType(), 0, columnSize, precision, base.getScale(), false, false, false, true, false,
                base.isNullable(), false, null, null, null);
        column.typeName = typeName;
        return column;
    }
}
