package AlvaTia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * java.sql.CallableStatement: a prepared call whose OUT parameters are read from the first row
 * of the call's result, by the parameter's name when the result has such a column, otherwise by
 * the order in which they were registered. A parameter name is the @pN the parser gives the N-th ?.
 */
public class BaseCallableStatement extends PreparedStatementBase implements CallableStatement {
    /** The registered OUT parameters: index to java.sql.Types code. */
    private final TreeMap<Integer, Integer> outTypes = new TreeMap<Integer, Integer>();
    private ResultSet outRow;

    public BaseCallableStatement(String sql, DriverSession session, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(sql, session, resultSetType, resultSetConcurrency, resultSetHoldability, java.sql.Statement.NO_GENERATED_KEYS);
    }

    private void registerOut(int parameterIndex, int sqlType) throws SQLException {
        this.checkOpen();
        if (parameterIndex < 1) {
            throw ConnectionHelper.createException("Invalid parameter index: " + parameterIndex);
        }
        this.outTypes.put(parameterIndex, sqlType);
    }

    private void registerOut(String parameterName, int sqlType) throws SQLException {
        this.registerOut(this.namedIndex(parameterName), sqlType);
    }

    /** The index of the parameter @pN (or pN). */
    private int namedIndex(String parameterName) throws SQLException {
        String name = parameterName == null ? "" : parameterName.startsWith("@") ? parameterName.substring(1) : parameterName;
        if (name.length() > 1 && (name.charAt(0) == 'p' || name.charAt(0) == 'P')) {
            try {
                return Integer.parseInt(name.substring(1));
            } catch (NumberFormatException ex) {
                // not of the form pN; reported below
            }
        }
        throw ConnectionHelper.createException("Unknown parameter: " + parameterName);
    }

    /** OUT parameters without a value are bound as null, so that every parameter has one. */
    @Override
    protected ExecuteOptions boundValues() throws SQLException {
        for (Integer index : this.outTypes.keySet()) {
            if (!this.isBound(index)) {
                this.setNull(index, this.outTypes.get(index));
            }
        }
        return super.boundValues();
    }

    @Override
    public boolean execute() throws SQLException {
        this.outRow = null;
        boolean rows = super.execute();
        if (rows && !this.outTypes.isEmpty()) {
            ResultSet rs = this.getResultSet();
            if (rs.next()) {
                this.outRow = rs;
            }
        }
        return rows;
    }

    private ResultSet outRow() throws SQLException {
        this.checkOpen();
        if (this.outRow == null) {
            throw ConnectionHelper.createException("No OUT parameter values: the statement has not run, registered no OUT parameters, or returned no row.");
        }
        return this.outRow;
    }

    private int outColumn(int parameterIndex) throws SQLException {
        if (!this.outTypes.containsKey(parameterIndex)) {
            throw ConnectionHelper.createException("Parameter " + parameterIndex + " was not registered as an OUT parameter.");
        }
        try {
            return this.outRow().findColumn("@p" + parameterIndex);
        } catch (SQLException ex) {
            return this.outTypes.headMap(parameterIndex).size() + 1;
        }
    }

    private int outColumn(String parameterName) throws SQLException {
        return this.outColumn(this.namedIndex(parameterName));
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        this.checkOpen();
        CallableParameterInfo params = new CallableParameterInfo();
        int count = super.getParameterMetaData().getParameterCount();
        for (int i = 1; i <= count; i++) {
            Integer outType = this.outTypes.get(i);
            params.add("@p" + i, outType == null ? ParameterMetaData.parameterModeIn : ParameterMetaData.parameterModeInOut, outType == null ? java.sql.Types.VARCHAR : outType);
        }
        return ConnectionHelper.getComponentFactory().getClassFactory().createCallableParameterMetaData(params);
    }

    @Override
    public Array getArray(String parameterName) throws SQLException {
        return this.outRow().getArray(this.outColumn(parameterName));
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        return this.outRow().getArray(this.outColumn(parameterIndex));
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return this.outRow().getBigDecimal(this.outColumn(parameterName));
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        return this.outRow().getBigDecimal(this.outColumn(parameterIndex), scale);
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return this.outRow().getBigDecimal(this.outColumn(parameterIndex));
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException {
        return this.outRow().getBlob(this.outColumn(parameterName));
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException {
        return this.outRow().getBlob(this.outColumn(parameterIndex));
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        return this.outRow().getBoolean(this.outColumn(parameterName));
    }

    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        return this.outRow().getBoolean(this.outColumn(parameterIndex));
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
        return this.outRow().getByte(this.outColumn(parameterName));
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        return this.outRow().getByte(this.outColumn(parameterIndex));
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        return this.outRow().getBytes(this.outColumn(parameterName));
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        return this.outRow().getBytes(this.outColumn(parameterIndex));
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        return this.outRow().getCharacterStream(this.outColumn(parameterName));
    }

    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        return this.outRow().getCharacterStream(this.outColumn(parameterIndex));
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException {
        return this.outRow().getClob(this.outColumn(parameterName));
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException {
        return this.outRow().getClob(this.outColumn(parameterIndex));
    }

    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return this.outRow().getDate(this.outColumn(parameterName), cal);
    }

    @Override
    public Date getDate(String parameterName) throws SQLException {
        return this.outRow().getDate(this.outColumn(parameterName));
    }

    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return this.outRow().getDate(this.outColumn(parameterIndex), cal);
    }

    @Override
    public Date getDate(int parameterIndex) throws SQLException {
        return this.outRow().getDate(this.outColumn(parameterIndex));
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
        return this.outRow().getDouble(this.outColumn(parameterName));
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        return this.outRow().getDouble(this.outColumn(parameterIndex));
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
        return this.outRow().getFloat(this.outColumn(parameterName));
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        return this.outRow().getFloat(this.outColumn(parameterIndex));
    }

    @Override
    public int getInt(String parameterName) throws SQLException {
        return this.outRow().getInt(this.outColumn(parameterName));
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException {
        return this.outRow().getInt(this.outColumn(parameterIndex));
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
        return this.outRow().getLong(this.outColumn(parameterName));
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException {
        return this.outRow().getLong(this.outColumn(parameterIndex));
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return this.outRow().getNCharacterStream(this.outColumn(parameterName));
    }

    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return this.outRow().getNCharacterStream(this.outColumn(parameterIndex));
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        return this.outRow().getNClob(this.outColumn(parameterName));
    }

    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        return this.outRow().getNClob(this.outColumn(parameterIndex));
    }

    @Override
    public String getNString(String parameterName) throws SQLException {
        return this.outRow().getNString(this.outColumn(parameterName));
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException {
        return this.outRow().getNString(this.outColumn(parameterIndex));
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return this.outRow().getObject(this.outColumn(parameterName), type);
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        return this.outRow().getObject(this.outColumn(parameterName), map);
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
        return this.outRow().getObject(this.outColumn(parameterName));
    }

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return this.outRow().getObject(this.outColumn(parameterIndex), type);
    }

    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        return this.outRow().getObject(this.outColumn(parameterIndex), map);
    }

    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        return this.outRow().getObject(this.outColumn(parameterIndex));
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException {
        return this.outRow().getRef(this.outColumn(parameterName));
    }

    @Override
    public Ref getRef(int parameterIndex) throws SQLException {
        return this.outRow().getRef(this.outColumn(parameterIndex));
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        return this.outRow().getRowId(this.outColumn(parameterName));
    }

    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        return this.outRow().getRowId(this.outColumn(parameterIndex));
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        return this.outRow().getSQLXML(this.outColumn(parameterName));
    }

    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        return this.outRow().getSQLXML(this.outColumn(parameterIndex));
    }

    @Override
    public short getShort(String parameterName) throws SQLException {
        return this.outRow().getShort(this.outColumn(parameterName));
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException {
        return this.outRow().getShort(this.outColumn(parameterIndex));
    }

    @Override
    public String getString(String parameterName) throws SQLException {
        return this.outRow().getString(this.outColumn(parameterName));
    }

    @Override
    public String getString(int parameterIndex) throws SQLException {
        return this.outRow().getString(this.outColumn(parameterIndex));
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return this.outRow().getTime(this.outColumn(parameterName), cal);
    }

    @Override
    public Time getTime(String parameterName) throws SQLException {
        return this.outRow().getTime(this.outColumn(parameterName));
    }

    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return this.outRow().getTime(this.outColumn(parameterIndex), cal);
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException {
        return this.outRow().getTime(this.outColumn(parameterIndex));
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return this.outRow().getTimestamp(this.outColumn(parameterName), cal);
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return this.outRow().getTimestamp(this.outColumn(parameterName));
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        return this.outRow().getTimestamp(this.outColumn(parameterIndex), cal);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return this.outRow().getTimestamp(this.outColumn(parameterIndex));
    }

    @Override
    public URL getURL(String parameterName) throws SQLException {
        return this.outRow().getURL(this.outColumn(parameterName));
    }

    @Override
    public URL getURL(int parameterIndex) throws SQLException {
        return this.outRow().getURL(this.outColumn(parameterIndex));
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        this.registerOut(parameterName, sqlType);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        this.registerOut(parameterName, sqlType);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        this.registerOut(parameterName, sqlType);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        this.registerOut(parameterIndex, sqlType);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        this.registerOut(parameterIndex, sqlType);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        this.registerOut(parameterIndex, sqlType);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        this.setAsciiStream(this.namedIndex(parameterName), x, length);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        this.setAsciiStream(this.namedIndex(parameterName), x, length);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        this.setAsciiStream(this.namedIndex(parameterName), x);
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        this.setBigDecimal(this.namedIndex(parameterName), x);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        this.setBinaryStream(this.namedIndex(parameterName), x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        this.setBinaryStream(this.namedIndex(parameterName), x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        this.setBinaryStream(this.namedIndex(parameterName), x);
    }

    @Override
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        this.setBlob(this.namedIndex(parameterName), x, length);
    }

    @Override
    public void setBlob(String parameterName, InputStream x) throws SQLException {
        this.setBlob(this.namedIndex(parameterName), x);
    }

    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        this.setBlob(this.namedIndex(parameterName), x);
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        this.setBoolean(this.namedIndex(parameterName), x);
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
        this.setByte(this.namedIndex(parameterName), x);
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        this.setBytes(this.namedIndex(parameterName), x);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
        this.setCharacterStream(this.namedIndex(parameterName), x, length);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        this.setCharacterStream(this.namedIndex(parameterName), x, length);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        this.setCharacterStream(this.namedIndex(parameterName), x);
    }

    @Override
    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        this.setClob(this.namedIndex(parameterName), x, length);
    }

    @Override
    public void setClob(String parameterName, Reader x) throws SQLException {
        this.setClob(this.namedIndex(parameterName), x);
    }

    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        this.setClob(this.namedIndex(parameterName), x);
    }

    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        this.setDate(this.namedIndex(parameterName), x, cal);
    }

    @Override
    public void setDate(String parameterName, Date x) throws SQLException {
        this.setDate(this.namedIndex(parameterName), x);
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        this.setDouble(this.namedIndex(parameterName), x);
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
        this.setFloat(this.namedIndex(parameterName), x);
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException {
        this.setInt(this.namedIndex(parameterName), x);
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException {
        this.setLong(this.namedIndex(parameterName), x);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        this.setNCharacterStream(this.namedIndex(parameterName), x, length);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        this.setNCharacterStream(this.namedIndex(parameterName), x);
    }

    @Override
    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        this.setNClob(this.namedIndex(parameterName), x, length);
    }

    @Override
    public void setNClob(String parameterName, Reader x) throws SQLException {
        this.setNClob(this.namedIndex(parameterName), x);
    }

    @Override
    public void setNClob(String parameterName, NClob x) throws SQLException {
        this.setNClob(this.namedIndex(parameterName), x);
    }

    @Override
    public void setNString(String parameterName, String x) throws SQLException {
        this.setNString(this.namedIndex(parameterName), x);
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        this.setNull(this.namedIndex(parameterName), sqlType, typeName);
    }

    @Override
    public void setNull(String parameterName, int x) throws SQLException {
        this.setNull(this.namedIndex(parameterName), x);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        this.setObject(this.namedIndex(parameterName), x, targetSqlType, scaleOrLength);
    }

    @Override
    public void setObject(String parameterName, Object x, int scaleOrLength) throws SQLException {
        this.setObject(this.namedIndex(parameterName), x, scaleOrLength);
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        this.setObject(this.namedIndex(parameterName), x);
    }

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        this.setRowId(this.namedIndex(parameterName), x);
    }

    @Override
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        this.setSQLXML(this.namedIndex(parameterName), x);
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException {
        this.setShort(this.namedIndex(parameterName), x);
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException {
        this.setString(this.namedIndex(parameterName), x);
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        this.setTime(this.namedIndex(parameterName), x, cal);
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException {
        this.setTime(this.namedIndex(parameterName), x);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        this.setTimestamp(this.namedIndex(parameterName), x, cal);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        this.setTimestamp(this.namedIndex(parameterName), x);
    }

    @Override
    public void setURL(String parameterName, URL x) throws SQLException {
        this.setURL(this.namedIndex(parameterName), x);
    }

    @Override
    public boolean wasNull() throws SQLException {
        this.checkOpen();
        return this.outRow != null && this.outRow.wasNull();
    }

}
