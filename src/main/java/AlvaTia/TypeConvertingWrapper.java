/*
 * Wraps a column's value conversion for character source data. Non-character input goes straight
 * to the left converter with its own type. Character input is parsed by the left converter into
 * the column's SQL type and then passed through the right converter. create builds both converters
 * from the connection options and binds them with the column info.
 */
package AlvaTia;

public class TypeConvertingWrapper extends BaseFilter {
    public static TypeConvertingWrapper create(ConnectionOptions conn, ColumnInfo columns) throws DriverException {
        // A null conn is rejected here, before rightOf and leftOf use it.
        if (conn == null) {
            throw new IllegalArgumentException("Parameter conn is null");
        }
        ValueConverter right = rightOf(conn);
        ValueConverter left = leftOf(conn);
        TypeConvertingWrapper filter = new TypeConvertingWrapper();
        filter.setSorted(conn.getOption(ConnectionProperty.UseRSBTime, false));
        filter.setContext(columns, right, left);
        return filter;
    }

    @Override
    public Object evaluate(Object value, int srcType, int srcScale) throws DriverException {
        if (srcType != 12 && srcType != 1) {
            return this.left.evaluate(value, srcType, srcScale);
        }
        int type = this.columns.getSqlType();
        boolean unsigned = StringUtils.toBoolean(this.columns.getProperty("IsUnsigned"), false);
        // When the IsUnsigned property is true, the column type is mapped through
        // SqlTypes.fromUnsigned.
        if (unsigned) {
            type = SqlTypes.fromUnsigned(type);
        }
        // Column types -2 and -3, and the character types 12 and 1, return the value unchanged.
        if (type == -2 || type == -3) {
            return value;
        }
        boolean isChar = type == 12 || type == 1;
        if (isChar) {
            return value;
        }
        int scale = srcScale;
        // A source scale of -1 means none was supplied, so the column's own scale is used.
        if (srcScale == -1) {
            scale = this.columns.getScale();
        }
        Object o = this.left.evaluate(value, type, scale);
        return this.right.convert(o);
    }
}
