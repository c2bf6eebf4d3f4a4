package AlvaTia;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

/**
 * The result cursor of a system table or of a metadata call: rows of text values read by column name,
 * given out in the type of each column (BIT as Boolean, INTEGER as Integer, ...).
 */
public class SystemTableCursor implements AlterColumnRequest {
    private final ColumnInfo2[] columns;
    private final List<ValueMapper> rows;
    private int position = -1;

    public SystemTableCursor(ColumnInfo2[] columns, List<ValueMapper> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public boolean next() throws Exception {
        if (this.position < this.rows.size()) {
            this.position++;
        }
        return this.position < this.rows.size();
    }

    @Override
    public boolean previous() throws Exception {
        if (this.position >= 0) {
            this.position--;
        }
        return this.position >= 0;
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        return this.columns;
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception {
        if (this.position < 0 || this.position >= this.rows.size()) {
            throw new DriverException("SystemTableCursor", "The cursor is not on a row.");
        }
        String text = this.rows.get(this.position).getValue(this.columns[column].getName());
        return convert(text, sqlType);
    }

    /** Text converted to the Java type of a java.sql.Types code; text stays text for the other codes. */
    static Object convert(String text, int sqlType) {
        if (text == null) {
            return null;
        }
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.valueOf(StringUtils.toBoolean(text, false));
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.valueOf(text.trim());
            case Types.BIGINT:
                return Long.valueOf(text.trim());
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.valueOf(text.trim());
            case Types.DECIMAL:
            case Types.NUMERIC:
                return new BigDecimal(text.trim());
            case Types.TIMESTAMP:
                try {
                    return Timestamp.valueOf(text.replace('T', ' ').replaceAll("(Z|[+-]\\d\\d:?\\d\\d)$", ""));
                } catch (IllegalArgumentException e) {
                    return text;
                }
            default:
                return text;
        }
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
