/*
 * Converts a LocalDateTime for the JDBC column type chosen at construction. TIMESTAMP keeps the
 * object in native mode or converts it with the connection's region. CHAR and VARCHAR get its
 * ISO-8601 text, and any other type throws.
 */
package AlvaTia;

import java.time.LocalDateTime;

class LocalDateTimeCaster implements Transformer {

    private boolean nativeMode;
    private int sqlType;

    public LocalDateTimeCaster(boolean nativeMode, int sqlType) {
        this.nativeMode = nativeMode;
        this.sqlType = sqlType;
    }

    /**
     * Null passes through for every column type; a non-null value that isn't a LocalDateTime fails
     * with ClassCastException, unless native TIMESTAMP returns it untouched.
     */
    @Override
    public Object apply(Object obj, ConnectionSettings config) throws Exception {

        if (obj == null) {
            return null;
        }
        switch (sqlType) {
            case java.sql.Types.TIMESTAMP:
                if (nativeMode) {
                    return obj;
                } else {
                    return ColumnFilter2.convert((LocalDateTime) obj, config.region);
                }
            case java.sql.Types.VARCHAR:
                return ((LocalDateTime) obj).toString();
            case java.sql.Types.CHAR:
                return ((LocalDateTime) obj).toString();
            default:
                throw new DriverException("LocalDateTimeValueCast", "The column type() is not the same as the object type(" + obj.getClass().getName() + ")");
        }
    }
}
