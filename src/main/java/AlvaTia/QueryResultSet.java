/*
 * Wraps a JDBC ResultSet and its Statement as a row source that moves a cursor, tracks a row
 * number and returns column values converted to a requested type code. Each value is read raw,
 * either by a JDBC getter chosen from the type or through the optional BaseDialect. It is then
 * normalized: marker strings become booleans and java.sql.Time becomes TimeValue. convertValue
 * returns typed, binary and LOB values unchanged and converts the rest through the string
 * converter; failures on type codes listed in ignoretypeerrors become null plus a warning. Column
 * metadata is built lazily, cached, and reset when nextResult moves to another result set.
 */
package AlvaTia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class QueryResultSet implements AlterColumnRequest, WarningsHolder
{
  private ResultSet statementResult = null;
  /**
   * Supplied by the creator and returned by getPosition; reset sets it to -1.
   */
  private int position = -1;
  /**
   * -1 before the first row. next and previous change it by one only when the cursor actually
   * moved, and absolute sets it to the requested row.
   */
  private int rowNumber = -1;
  private boolean flagValue = true;
  private ColumnInfo2[] cachedColumns = null;
  private BaseDialect queryDef;

  private ReadLevel typeConverter;

  private ReadLevel stringConverter;



  /**
   * Null means no type errors are ignored. An empty array, set when the list contains "*", means
   * every type is ignored; otherwise the array holds one code per list item.
   */
  private int[] ignoredErrorCodes;
  /**
   * Optional mapping passed to column building, which takes table names from it.
   */
  private PropertyNode metadataMapping;
  private Statement statement;

  public QueryResultSet(Statement st, ResultSet rs, int position, BaseDialect queryDef)
          throws Exception
  {
    this(st, rs, null, position, queryDef);
  }

  public QueryResultSet(Statement st, ResultSet rs, PropertyNode metadataMapping, int position, BaseDialect queryDef)
          throws Exception
  {
    this.statementResult = rs;
    this.position = position;
    this.rowNumber = -1;
    this.queryDef = queryDef;
    this.ignoredErrorCodes = null;
    this.metadataMapping = metadataMapping;
    this.cachedColumns = null;
    this.statement = st;
    if (this.queryDef != null) {
      // Converters come from the dialect's context when it is a ConverterSource; otherwise, and
      // when there is no dialect, fresh default converters are used.
      if ((this.queryDef.context instanceof ConverterSource)) {
        this.typeConverter = ((ConverterSource)this.queryDef.context).getTypeConverter();
        this.stringConverter = ((ConverterSource)this.queryDef.context).getStringConverter();
      } else {
        this.typeConverter = ReadLevel.DEFAULT.create();
        this.stringConverter = ReadLevel.DEFAULT.create();
      }
      // "ignoretypeerrors" is a comma list of type names resolved by SqlTypes.fromName. For
      // example, "x,y" fills two codes, while "x,*" stops at "*" and replaces the array with an
      // empty one, which ignores all types.
      String val = this.queryDef.context.getProperty("ignoretypeerrors");
      if (!StringUtils.isNullOrEmpty(val)) {
        String[] codes = StringUtils.split(val, ',');
        this.ignoredErrorCodes = new int[codes.length];
        for (int i = 0; i < codes.length; i++) {
          String code = codes[i];
          if (code.equals("*")) {
            this.ignoredErrorCodes = new int[0];
            break;
          }
          this.ignoredErrorCodes[i] = SqlTypes.fromName(code);
        }
      }
    }
    else {
      this.typeConverter = ReadLevel.DEFAULT.create();
      this.stringConverter = ReadLevel.DEFAULT.create();
    }
  }

  public void setFlagValue(boolean value)
  {
    this.flagValue = value;
  }

  @Override
  public boolean previous()
          throws Exception
  {
    try
    {
      boolean isNext;
      // The assignment inside the condition updates rowNumber only when the move succeeded; a null
      // result set answers false.
      if (isNext = (this.statementResult != null) && (this.statementResult.previous())) {
        this.rowNumber -= 1;
      }
      return isNext;
    } catch (Exception e) {
      throw new DriverException("RealDbQueryResultSet", ErrorFormatter.describe(e));
    }
  }

  @Override
  public boolean next()
          throws Exception
  {
    try {
      boolean isNext;
      if (isNext = (this.statementResult != null) && (this.statementResult.next())) {
        this.rowNumber += 1;
      }
      return isNext;
    } catch (Exception e) {
      throw new DriverException("RealDbQueryResultSet", ErrorFormatter.describe(e), e);
    }
  }

  @Override
  public boolean absolute(int row)
          throws Exception
  {
    try {
      boolean isCorrectRowNumber;
      if (isCorrectRowNumber = (this.statementResult != null) && (this.statementResult.absolute(row))) {
        this.rowNumber = row;
      }
      return isCorrectRowNumber;
    } catch (Exception e) {
      throw new DriverException("RealDbQueryResultSet", ErrorFormatter.describe(e), e);
    }
  }

  @Override
  public void close()
          throws Exception
  {
    try
    {
      // The field is cleared even if closing the result set throws, and that error still
      // propagates; errors closing the statement are swallowed before its reference is dropped.
      if (this.statementResult != null) {
        this.statementResult.close();
      }
    } finally {
      this.statementResult = null;
    }
    try {
      if (this.statement != null) {
        this.statement.close();
      }
    } catch (Exception e) {}
    this.statement = null;
  }

  @Override
  public ColumnInfo2[] getColumns()
          throws Exception
  {
    // Built once and reused. With no result set the cached list is empty, and when a dialect is
    // present it reads the metadata instead of buildColumns.
    if (this.cachedColumns == null)
    {
      List tmpMeta;
      if (this.statementResult == null)
      {
        tmpMeta = new ArrayList();
      }
      else if (this.queryDef == null) {
        tmpMeta = buildColumns(this.statementResult, this.metadataMapping);
      } else
        tmpMeta = this.queryDef.readColumns(this.statementResult, this.metadataMapping);
      this.cachedColumns = ((ColumnInfo2[])tmpMeta.toArray(new ColumnMeta[tmpMeta.size()]));
    }
    return this.cachedColumns;
  }

  @Override
  public Object getObject(int col)
          throws Exception
  {
    return getObjectAt(col);
  }

  @Override
  public Object getObject(int col, int type)
          throws Exception
  {
    // This code reads the column directly as LocalDateTime through JDBC, bypassing convertValue.
    if (type == 132183) {
      return this.statementResult.getObject(col + 1, LocalDateTime.class);
    }
    return getValueWithType(col, type);
  }

  @Override
  public int getColumnCount()
  {
    int result = 0;
    try {
      // Metadata errors are wrapped in IllegalStateException because this method declares no
      // checked exceptions.
      result = getColumns().length; } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
    return result;
  }

  @Override
  public int getPosition()
          throws Exception
  {
    return this.position;
  }

  @Override
  public void addListener(EventListener listener)
  {
  }

  private Object getObjectAt(int col)
          throws Exception
  {
    // -99 asks convertValue for the raw value, with no conversion.
    return convertValue(col, -99, 0);
  }
  private Object getValueWithType(int col, int type) throws Exception {
    int mdeterm = 0;
    ColumnInfo2[] columns = getColumns();
    // The scale argument mdeterm depends on the requested type. For 2 or 3 it is the column scale
    // only if the column itself is 2 or 3, else -1; a column of type 3 with scale 2 gives 2. For 6
    // and 8 it is the column scale, and otherwise it is 0, as it is for an out-of-range column.
    if ((col > -1) && (columns != null) && (col < columns.length)) {
      switch (type) {
        case 2:
        case 3:
          if ((columns[col].getDataType() != 3) && (columns[col].getDataType() != 2)) {
            mdeterm = -1;
            break;
          }
          mdeterm = columns[col].getScale();
          break;
        case 6:
        case 8:
          mdeterm = columns[col].getScale();
          break;
        default:
          break;
      }
    }
    return convertValue(col, type, mdeterm);
  }

  private Object convertValue(int col, int type, int mdeterm)
          throws Exception
  {
    Object result = readRawValue(col, type);
    // Time is rebuilt as TimeValue from hours, minutes and seconds with a zero fraction, before
    // any of the type tests below.
    if ((result instanceof Time)) {
      Time t = (Time)result;
      result = TimeValue.of(t.getHours(), t.getMinutes(), t.getSeconds(), 0);
    }
    try
    {
      // Types 12 and 1 are turned into text by typeConverter, not stringConverter.
      if ((type == 12) || (type == 1))
      {
        result = this.typeConverter.toText(result);
      }
      else if ((type == -2) || (type == -3) || (type == -4))
      {
        // Binary types return the raw value unconverted.
        return result;
      } else {
        if (type == -99) {
          return result;
        }
        // Date, time and timestamp requests keep a value that already has a date or time type;
        // type 92 also keeps a TimeValue.
        if (((type == 92) || (type == 91) || (type == 93)) && ((result instanceof DateTimeValue) || ((result instanceof Date)) || ((result instanceof Timestamp)) || ((result instanceof TimestampValue))))
        {
          return result;
        }
        if ((type == 92) && ((result instanceof TimeValue))) {
          return result;
        }
        // Type 66647 turns the raw value into a UUID via toUuid, or into null for an unsupported
        // form.
        if (type == 66647) {
          ColumnInfo2[] columns = getColumns();
          if ((columns != null) && (col < columns.length)) {
            result = toUuid(result);
          }
          return result; } if ((type == 3) && ((result instanceof BigDecimal))) {
          return result;
        }
        // LOBs, streams, readers and byte arrays are returned as read, whatever the requested
        // type.
        if (((result instanceof Clob)) || ((result instanceof InputStream)) || ((result instanceof Blob)) || ((result instanceof Reader)) || ((result instanceof NClob)))
        {
          return result;
        }
        if ((result instanceof byte[])) {
          return result;
        }
        // Everything else is converted by a round trip through text: toText first, then convert to
        // the requested type using the scale from mdeterm.
        String strValue = this.stringConverter.toText(result);
        result = this.stringConverter.convert((Object) strValue, type, mdeterm);
      }
    } catch (Exception e) { if (isIgnoredError(type)) {
        // A failed conversion of an ignored type becomes null with a TYPE_CONVERSION_ERROR warning
        // on the connection. ignoredErrorCodes is only set when queryDef exists, so queryDef is
        // non-null here.
        if (this.queryDef.context != null) {
          Connection4 con = this.queryDef.context.getConnection();
          if (con != null) {
            con.addWarning(0, Messages.TYPE_CONVERSION_ERROR, ErrorFormatter.describe(e));
          }
        }
        result = null;
      } else {
        throw e;
      }
    }
    return result;
  }

  private Object readRawValue(int col, int type) throws Exception {
    try {
      Object value;
      // Without a dialect, the JDBC getter is chosen from the type: a binary stream for -4, Clob
      // for -1 and 2005, NClob for -16 and 2011, date, time or timestamp for 91 to 93, and
      // getObject otherwise.
      if (this.queryDef == null) {
        if (type == -4)
          value = this.statementResult.getBinaryStream(col + 1);
        else if ((type == -1) || (type == 2005))
          value = this.statementResult.getClob(col + 1);
        else if ((type == -16) || (type == 2011))
          value = this.statementResult.getNClob(col + 1);
        else if (type == 91)
          value = this.statementResult.getDate(col + 1);
        else if (type == 92)
          value = this.statementResult.getTime(col + 1);
        else if (type == 93)
          value = this.statementResult.getTimestamp(col + 1);
        else
          value = this.statementResult.getObject(col + 1);
      }
      else {
        value = this.queryDef.readValue(this.statementResult, col, type);
      }
      // boolean values may arrive as marker strings
      String strValue = (value instanceof String) ? (String)value : null;
      // The marker strings "__0_false__" and "__1_true__" map to Boolean false and true; any other
      // string passes through.
      if ((strValue != null) && (strValue.equals("__0_false__")))
        return Boolean.valueOf(false);
      if ((strValue != null) && (strValue.equals("__1_true__")))
        return Boolean.valueOf(true);
      return value;
    } catch (Exception e) {
      // Read failures are logged through the dialect when present, then rethrown as
      // DriverException naming the zero-based column index.
      if (this.queryDef != null) {
        this.queryDef.log(1, "RealDbQueryResultSet.getObjectInternal is failed.. Error: {0}, Trace: {1}", new Object[] { ErrorFormatter.describe(e), StringUtils.stackTraceOf(e) });
      }
      throw new DriverException("RealDbQueryResultSet", new StringBuilder().append(ErrorFormatter.describe(e)).append(" ColumnIndex: ").append(col).append(".").toString(), e);
    }
  }

  private boolean isIgnoredError(int errCode) {
    if (this.ignoredErrorCodes == null)
      return false;
    // An empty list means every type is ignored.
    if (this.ignoredErrorCodes.length == 0) {
      return true;
    }
    for (int code : this.ignoredErrorCodes) {
      if (code == errCode)
        return true;
    }
    return false;
  }

  private static List<ColumnMeta> buildColumns(ResultSet rs, PropertyNode mapping)
          throws Exception
  {
    ResultSetMetaData md = rs.getMetaData();
    int columnsCount = rs.getMetaData().getColumnCount();
    List tmpMeta = new ArrayList();
    for (int col = 0; col < columnsCount; col++) {
      int i = col + 1;
      String catalog = null;
      // A failure of any Throwable kind while reading the catalog name leaves catalog null instead
      // of aborting the column list.
      try { catalog = md.getCatalogName(i); } catch (Throwable localThrowable) {
      }
      String schema = md.getSchemaName(i);
      String tableName = null;
      // The mapping supplies table names only when it has exactly one item per column; otherwise
      // the metadata table name is used, with "" for null.
      if ((mapping != null) && (mapping.getItems() != null) && (mapping.getItems().size() == columnsCount))
      {
        TableIdentifier ti = BaseDialect.findTable(mapping, col);
        if (ti != null) {
          tableName = ti.getName();
        }
      }
      if (tableName == null) {
        tableName = md.getTableName(i) == null ? "" : md.getTableName(i);
      }
      String name = md.getColumnLabel(i);
      boolean isKey = false;
      int type = md.getColumnType(i);
      String typeName = md.getColumnTypeName(i);
      List customProperties = new ArrayList();
      customProperties.add("SystemDataType");
      customProperties.add(typeName);
      // Every column is reported as non-key, and as nullable unless isNullable returns 0; the
      // driver's type name is kept as the SystemDataType custom property.
      tmpMeta.add(new ColumnMeta(col, catalog, schema, tableName, tableName, name, name, type, 0, md.getColumnDisplaySize(i), md.getPrecision(i), md.getScale(i), false, false, false, md.isNullable(i) != 0, md.isReadOnly(i), isKey, md.isAutoIncrement(i), null, null, customProperties));
    }

    return tmpMeta;
  }

  @Override
  public boolean nextResult()
          throws Exception
  {
    if (this.statementResult == null) {
      return false;
    }
    // When a further result set exists, reset clears cached columns, row number and position
    // before the new ResultSet is taken, so getColumns reads its metadata afresh.
    boolean hasNext = this.statement.getMoreResults();
    if (hasNext) {
      reset();
      this.statementResult = this.statement.getResultSet();
    }
    return hasNext;
  }

  @Override
  public boolean isLazy()
  {
    return false;
  }

  private UUID toUuid(Object val)
  {
    if (val == null) {
      return null;
    }
    // A 16-byte array is read big-endian, with bytes 0 to 7 as the high half and 8 to 15 as the
    // low half; strings parse as UUID text, and other types give null.
    if (((val instanceof byte[])) && (((byte[])val).length == 16)) {
      // big-endian: first eight bytes are the most significant half
      byte[] buf = (byte[])val;
      // Each byte is sign-extended when widened to long, so the mask keeps only its own eight
      // bits. For example, (byte)0x80 shifted by 48 is 0xFF80000000000000, and the mask reduces it
      // to 0x0080000000000000.
      long msb = (long) buf[0] << 56 & 0xFF00000000000000L;
      msb |= (long) buf[1] << 48 & 0xFF000000000000L;
      msb |= (long) buf[2] << 40 & 0xFF0000000000L;
      msb |= (long) buf[3] << 32 & 0xFF00000000L;
      msb |= (long) buf[4] << 24 & 0xFF000000L;
      msb |= (long) buf[5] << 16 & 0xFF0000L;
      msb |= (long) buf[6] << 8 & 0xFF00L;
      msb |= buf[7] & 0xFFL;
      long lsb = (long) buf[8] << 56 & 0xFF00000000000000L;
      lsb |= (long) buf[9] << 48 & 0xFF000000000000L;
      lsb |= (long) buf[10] << 40 & 0xFF0000000000L;
      lsb |= (long) buf[11] << 32 & 0xFF00000000L;
      lsb |= (long) buf[12] << 24 & 0xFF000000L;
      lsb |= (long) buf[13] << 16 & 0xFF0000L;
      lsb |= (long) buf[14] << 8 & 0xFF00L;
      lsb |= buf[15] & 0xFFL;
      return new UUID(msb, lsb);
    }if ((val instanceof String))
      return UUID.fromString((String)val);
    if ((val instanceof UUID)) {
      return (UUID)val;
    }
    return null;
  }

  private void reset()
  {
    // Also sets position to -1, so getPosition reports -1 for the following result set.
    this.cachedColumns = null;
    this.statementResult = null;
    this.rowNumber = -1;
    this.position = -1;
  }
}
