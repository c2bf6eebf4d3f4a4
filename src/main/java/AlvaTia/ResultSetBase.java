package AlvaTia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.Map;

/**
 * java.sql.ResultSet over the internal result cursor: read-only, moving forward row by row.
 * Values are read as the cursor gives them and converted here to what each getter answers.
 */
public class ResultSetBase extends WrapperBase implements ResultSet {
    protected final AlterColumnRequest cursor;
    protected final DriverSession session;
    private final ColumnInfo2[] columns;
    private Statement statement;
    private int maxRows;
    private int row;
    private boolean afterLast;
    private boolean closed;
    private boolean wasNull;
    private int fetchSize;

    public ResultSetBase(AlterColumnRequest cursor, DriverSession session) throws SQLException {
        if (cursor == null) {
            throw ConnectionHelper.createException("The result cursor must not be null.");
        }
        this.cursor = cursor;
        this.session = session;
        try {
            this.columns = cursor.getColumns();
        } catch (Exception ex) {
            throw ConnectionHelper.wrapException(ex);
        }
    }

    /** The statement that produced this result set. */
    void setStatement(Statement statement) {
        this.statement = statement;
    }

    /** The most rows next() moves to; 0 for no limit. */
    void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    protected void checkOpen() throws SQLException {
        if (this.closed) {
            throw ConnectionHelper.createException("The result set is closed.");
        }
    }

    private void checkRow() throws SQLException {
        this.checkOpen();
        if (this.row == 0 || this.afterLast) {
            throw ConnectionHelper.createException("The result set is not positioned on a row; call next() first.");
        }
    }

    private static SQLException readOnly() {
        return new SQLFeatureNotSupportedException("The result set is read-only.");
    }

    private static SQLException forwardOnly() {
        return new SQLFeatureNotSupportedException("The result set can only move forward.");
    }

    /** The value of a 1-based column of the current row, recording whether it was null. */
    protected Object value(int columnIndex) throws SQLException {
        this.checkRow();
        if (columnIndex < 1 || columnIndex > this.columns.length) {
            throw ConnectionHelper.createException("Invalid column index: " + columnIndex + ". The result set has " + this.columns.length + " columns.");
        }
        try {
            Object value = this.cursor.getValue(columnIndex - 1);
            this.wasNull = value == null;
            return value;
        } catch (Exception ex) {
            throw ConnectionHelper.wrapException(ex);
        }
    }

    private static SQLException cannotConvert(Object value, String type) {
        return new SQLException("Cannot convert the value '" + value + "' to " + type + ".", "22018");
    }

    private static BigDecimal toBigDecimal(Object value) throws SQLException {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException ex) {
            throw cannotConvert(value, "a number");
        }
    }

    private static long toLong(Object value) throws SQLException {
        if (value instanceof Number && !(value instanceof BigDecimal)) {
            return ((Number) value).longValue();
        }
        return toBigDecimal(value).longValue();
    }

    private static double toDouble(Object value) throws SQLException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return toBigDecimal(value).doubleValue();
    }

    private static Timestamp toTimestamp(Object value) throws SQLException {
        if (value instanceof Timestamp) {
            return (Timestamp) value;
        }
        if (value instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        if (value instanceof Instant) {
            return Timestamp.from((Instant) value);
        }
        if (value instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) value);
        }
        if (value instanceof OffsetDateTime) {
            return Timestamp.from(((OffsetDateTime) value).toInstant());
        }
        if (value instanceof LocalDate) {
            return Timestamp.valueOf(((LocalDate) value).atStartOfDay());
        }
        if (value instanceof Number) {
            return new Timestamp(((Number) value).longValue());
        }
        String text = value.toString().trim();
        try {
            return Timestamp.valueOf(text);
        } catch (IllegalArgumentException ex) {
            try {
                return Timestamp.from(OffsetDateTime.parse(text).toInstant());
            } catch (RuntimeException ex2) {
                try {
                    return Timestamp.from(Instant.parse(text));
                } catch (RuntimeException ex3) {
                    try {
                        return Timestamp.valueOf(LocalDate.parse(text).atStartOfDay());
                    } catch (RuntimeException ex4) {
                        throw cannotConvert(value, "a timestamp");
                    }
                }
            }
        }
    }

    private static Timestamp inCalendar(Timestamp ts, Calendar cal) {
        if (ts == null || cal == null) {
            return ts;
        }
        LocalDateTime local = ts.toLocalDateTime();
        Calendar c = (Calendar) cal.clone();
        c.clear();
        c.set(local.getYear(), local.getMonthValue() - 1, local.getDayOfMonth(), local.getHour(), local.getMinute(), local.getSecond());
        Timestamp result = new Timestamp(c.getTimeInMillis());
        result.setNanos(ts.getNanos());
        return result;
    }

    private static byte[] toBytes(Object value) {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        return value.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String toText(Object value) {
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) value) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        return value.toString();
    }

    @Override
    public boolean next() throws SQLException {
        this.checkOpen();
        if (this.afterLast) {
            return false;
        }
        try {
            if ((this.maxRows > 0 && this.row >= this.maxRows) || !this.cursor.next()) {
                this.afterLast = true;
                return false;
            }
        } catch (Exception ex) {
            throw ConnectionHelper.wrapException(ex);
        }
        this.row++;
        return true;
    }

    @Override
    public void close() throws SQLException {
        if (this.closed) {
            return;
        }
        this.closed = true;
        try {
            this.cursor.close();
        } catch (Exception ex) {
            throw ConnectionHelper.wrapException(ex);
        }
        if (this.statement != null) {
            this.statement.unwrap(StatementBase.class).resultSetClosed(this);
        }
    }

    @Override
    public boolean wasNull() throws SQLException {
        this.checkOpen();
        return this.wasNull;
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        Object value = this.value(columnIndex);
        return value == null ? null : toText(value);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        Object value = this.value(columnIndex);
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return toDouble(value) != 0;
        }
        String text = value.toString().trim();
        if (text.equalsIgnoreCase("true") || text.equals("1")) {
            return true;
        }
        if (text.equalsIgnoreCase("false") || text.equals("0")) {
            return false;
        }
        throw cannotConvert(value, "a boolean");
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        Object value = this.value(columnIndex);
        return value == null ? 0 : (byte) toLong(value);
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        Object value = this.value(columnIndex);
        return value == null ? 0 : (short) toLong(value);
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        Object value = this.value(columnIndex);
        return value == null ? 0 : (int) toLong(value);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        Object value = this.value(columnIndex);
        return value == null ? 0 : toLong(value);
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        Object value = this.value(columnIndex);
        return value == null ? 0 : (float) toDouble(value);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        Object value = this.value(columnIndex);
        return value == null ? 0 : toDouble(value);
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal value = this.getBigDecimal(columnIndex);
        return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        Object value = this.value(columnIndex);
        return value == null ? null : toBytes(value);
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        return this.getDate(columnIndex, null);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        return this.getTime(columnIndex, null);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return this.getTimestamp(columnIndex, null);
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        String value = this.getString(columnIndex);
        return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        String value = this.getString(columnIndex);
        return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_16BE));
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        byte[] value = this.getBytes(columnIndex);
        return value == null ? null : new ByteArrayInputStream(value);
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        return this.getString(this.findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return this.getBoolean(this.findColumn(columnLabel));
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        return this.getByte(this.findColumn(columnLabel));
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return this.getShort(this.findColumn(columnLabel));
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return this.getInt(this.findColumn(columnLabel));
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return this.getLong(this.findColumn(columnLabel));
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return this.getFloat(this.findColumn(columnLabel));
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return this.getDouble(this.findColumn(columnLabel));
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return this.getBigDecimal(this.findColumn(columnLabel), scale);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        return this.getBytes(this.findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return this.getDate(this.findColumn(columnLabel));
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        return this.getTime(this.findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return this.getTimestamp(this.findColumn(columnLabel));
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return this.getAsciiStream(this.findColumn(columnLabel));
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return this.getUnicodeStream(this.findColumn(columnLabel));
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return this.getBinaryStream(this.findColumn(columnLabel));
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        this.checkOpen();
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
        this.checkOpen();
    }

    @Override
    public String getCursorName() throws SQLException {
        throw new SQLFeatureNotSupportedException("Named cursors are not supported.");
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        this.checkOpen();
        return ConnectionHelper.getComponentFactory().getClassFactory().createResultSetMetaData(this.session, this.columns, null);
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        return this.value(columnIndex);
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return this.getObject(this.findColumn(columnLabel));
    }

    /** The 1-based position of the column with that label (or name), ignoring case. */
    @Override
    public int findColumn(String columnLabel) throws SQLException {
        this.checkOpen();
        for (int i = 0; i < this.columns.length; i++) {
            if (this.columns[i].getLabel() != null && this.columns[i].getLabel().equalsIgnoreCase(columnLabel)) {
                return i + 1;
            }
        }
        for (int i = 0; i < this.columns.length; i++) {
            if (this.columns[i].getName() != null && this.columns[i].getName().equalsIgnoreCase(columnLabel)) {
                return i + 1;
            }
        }
        throw new SQLException("The column '" + columnLabel + "' is not in the result set.", "42S22");
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        String value = this.getString(columnIndex);
        return value == null ? null : new StringReader(value);
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return this.getCharacterStream(this.findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        Object value = this.value(columnIndex);
        return value == null ? null : toBigDecimal(value);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return this.getBigDecimal(this.findColumn(columnLabel));
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        this.checkOpen();
        return this.row == 0 && !this.afterLast;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        this.checkOpen();
        return this.afterLast && this.row > 0;
    }

    @Override
    public boolean isFirst() throws SQLException {
        this.checkOpen();
        return this.row == 1 && !this.afterLast;
    }

    /** A forward-only cursor cannot tell whether a next row comes without reading it. */
    @Override
    public boolean isLast() throws SQLException {
        this.checkOpen();
        throw new SQLFeatureNotSupportedException("isLast is not supported on a forward-only result set.");
    }

    @Override
    public void beforeFirst() throws SQLException {
        this.checkOpen();
        throw forwardOnly();
    }

    @Override
    public void afterLast() throws SQLException {
        this.checkOpen();
        throw forwardOnly();
    }

    @Override
    public boolean first() throws SQLException {
        this.checkOpen();
        throw forwardOnly();
    }

    @Override
    public boolean last() throws SQLException {
        this.checkOpen();
        throw forwardOnly();
    }

    @Override
    public int getRow() throws SQLException {
        this.checkOpen();
        return this.afterLast ? 0 : this.row;
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        this.checkOpen();
        throw forwardOnly();
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        this.checkOpen();
        throw forwardOnly();
    }

    @Override
    public boolean previous() throws SQLException {
        this.checkOpen();
        throw forwardOnly();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        this.checkOpen();
        if (direction != ResultSet.FETCH_FORWARD) {
            throw forwardOnly();
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        this.checkOpen();
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        this.checkOpen();
        if (rows < 0) {
            throw ConnectionHelper.createException("The fetch size must not be negative.");
        }
        this.fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        this.checkOpen();
        return this.fetchSize;
    }

    @Override
    public int getType() throws SQLException {
        this.checkOpen();
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency() throws SQLException {
        this.checkOpen();
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        this.checkRow();
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        this.checkRow();
        return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        this.checkRow();
        return false;
    }

    @Override
    public void insertRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void deleteRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void refreshRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        throw readOnly();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public Statement getStatement() throws SQLException {
        this.checkOpen();
        return this.statement;
    }

    /** The type map is not consulted: values keep the class getObject gives them. */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return this.getObject(columnIndex);
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("REF values are not supported.");
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        byte[] value = this.getBytes(columnIndex);
        return value == null ? null : new javax.sql.rowset.serial.SerialBlob(value);
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        String value = this.getString(columnIndex);
        return value == null ? null : new javax.sql.rowset.serial.SerialClob(value.toCharArray());
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("ARRAY values are not supported; arrays are offered as child tables.");
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return this.getObject(this.findColumn(columnLabel), map);
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        return this.getRef(this.findColumn(columnLabel));
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        return this.getBlob(this.findColumn(columnLabel));
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        return this.getClob(this.findColumn(columnLabel));
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        return this.getArray(this.findColumn(columnLabel));
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        Object value = this.value(columnIndex);
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        return Date.valueOf(inCalendar(toTimestamp(value), cal).toLocalDateTime().toLocalDate());
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return this.getDate(this.findColumn(columnLabel), cal);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        Object value = this.value(columnIndex);
        if (value == null) {
            return null;
        }
        if (value instanceof Time) {
            return (Time) value;
        }
        if (value instanceof LocalTime) {
            return Time.valueOf((LocalTime) value);
        }
        if (value instanceof String && ((String) value).trim().length() <= 8) {
            try {
                return Time.valueOf(((String) value).trim());
            } catch (IllegalArgumentException ex) {
                throw cannotConvert(value, "a time");
            }
        }
        return Time.valueOf(inCalendar(toTimestamp(value), cal).toLocalDateTime().toLocalTime());
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return this.getTime(this.findColumn(columnLabel), cal);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        Object value = this.value(columnIndex);
        return value == null ? null : inCalendar(toTimestamp(value), cal);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return this.getTimestamp(this.findColumn(columnLabel), cal);
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        String value = this.getString(columnIndex);
        try {
            return value == null ? null : new URL(value);
        } catch (MalformedURLException ex) {
            throw new SQLException("The value '" + value + "' is not a URL.", "22018", ex);
        }
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        return this.getURL(this.findColumn(columnLabel));
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("ROWID values are not supported.");
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        return this.getRowId(this.findColumn(columnLabel));
    }

    @Override
    public int getHoldability() throws SQLException {
        this.checkOpen();
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return this.closed;
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("NCLOB values are not supported.");
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        return this.getNClob(this.findColumn(columnLabel));
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("SQLXML values are not supported.");
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return this.getSQLXML(this.findColumn(columnLabel));
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        return this.getString(columnIndex);
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        return this.getString(this.findColumn(columnLabel));
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return this.getCharacterStream(columnIndex);
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return this.getCharacterStream(this.findColumn(columnLabel));
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        if (type == null) {
            throw ConnectionHelper.createException("The type must not be null.");
        }
        Object value = this.value(columnIndex);
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        Object result;
        if (type == String.class) {
            result = this.getString(columnIndex);
        } else if (type == Integer.class) {
            result = this.getInt(columnIndex);
        } else if (type == Long.class) {
            result = this.getLong(columnIndex);
        } else if (type == Short.class) {
            result = this.getShort(columnIndex);
        } else if (type == Byte.class) {
            result = this.getByte(columnIndex);
        } else if (type == Double.class) {
            result = this.getDouble(columnIndex);
        } else if (type == Float.class) {
            result = this.getFloat(columnIndex);
        } else if (type == Boolean.class) {
            result = this.getBoolean(columnIndex);
        } else if (type == BigDecimal.class) {
            result = this.getBigDecimal(columnIndex);
        } else if (type == byte[].class) {
            result = this.getBytes(columnIndex);
        } else if (type == Timestamp.class) {
            result = this.getTimestamp(columnIndex);
        } else if (type == Date.class) {
            result = this.getDate(columnIndex);
        } else if (type == Time.class) {
            result = this.getTime(columnIndex);
        } else if (type == LocalDateTime.class) {
            result = this.getTimestamp(columnIndex).toLocalDateTime();
        } else if (type == LocalDate.class) {
            result = this.getDate(columnIndex).toLocalDate();
        } else if (type == LocalTime.class) {
            result = this.getTime(columnIndex).toLocalTime();
        } else if (type == Instant.class) {
            result = this.getTimestamp(columnIndex).toInstant();
        } else {
            throw cannotConvert(value, type.getName());
        }
        return type.cast(result);
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return this.getObject(this.findColumn(columnLabel), type);
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(String columnLabel, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(int columnIndex, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNString(String columnLabel, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw readOnly();
    }

}
