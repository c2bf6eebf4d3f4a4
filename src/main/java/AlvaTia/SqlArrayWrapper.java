/*
 * Read-only java.sql.Array over a list of already-converted elements. Every getArray variant goes
 * through getSubArray. It slices the list by a 1-based index and returns a typed Java array chosen
 * by the base type code. Type maps are ignored and result-set views are not supported.
 */
package AlvaTia;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

class SqlArrayWrapper implements Array {
  private final int baseType;
  private final String baseTypeName;
  private final List<Object> elements;

  public SqlArrayWrapper(int baseType, String baseTypeName, List<Object> elements) {
    this.baseType = baseType;
    this.baseTypeName = baseTypeName;
    // The list is stored as given, so free clears the caller's list too.
    this.elements = elements;
  }

  public String getBaseTypeName() throws SQLException {
    return this.baseTypeName;
  }

  public int getBaseType() throws SQLException {
    return this.baseType;
  }

  public Object getArray() throws SQLException {

    return getSubArray(1L, this.elements.size());
  }

  public Object getArray(Map<String, Class<?>> map) throws SQLException {

    return getSubArray(1L, this.elements.size());
  }

  public Object getArray(long index, int count) throws SQLException {

    return getSubArray(index, count);
  }

  public Object getArray(long index, int count, Map<String, Class<?>> map)
      throws SQLException {
    return getSubArray(index, count);
  }

  public ResultSet getResultSet() throws SQLException {

    // Throws an unchecked exception rather than SQLException.
    throw new UnsupportedOperationException("ResultSet is not supported");
  }

  public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {

    throw new UnsupportedOperationException("ResultSet is not supported");
  }

  public ResultSet getResultSet(long index, int count) throws SQLException {

    throw new UnsupportedOperationException("ResultSet is not supported");
  }

  public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map)
      throws SQLException {

    throw new UnsupportedOperationException("ResultSet is not supported");
  }

  public void free() throws SQLException {

    this.elements.clear();
  }

  public String toString() {
    return this.elements.toString();
  }

  private Object getSubArray(long index, int count) throws SQLException {
    // Converts the 1-based JDBC index to 0-based and clips the end to the list size: with 5
    // elements, index 2 and count 10 give 1 to 5, the last four elements. Index 0 fails the check
    // below.
    int fromIndex = (int) index - 1;
    int toIndex = Math.min(fromIndex + count, this.elements.size());
    if ((fromIndex >= 0) && (toIndex <= this.elements.size())) {
      List<?> subList = this.elements;
      // A full-range request uses the list directly instead of a subList view.
      if ((fromIndex != 0) || (toIndex != this.elements.size())) {
        subList = this.elements.subList(fromIndex, toIndex);
      }
      // Cases follow java.sql.Types codes: character types and CLOB give String[], numeric and
      // temporal types give their wrapper or java.sql classes, and NUMERIC and DECIMAL give
      // BigDecimal[]. toArray throws ArrayStoreException if an element does not fit the chosen
      // class.
      switch (this.baseType) {
      case 12:
      case 1:
      case -1:
      case 2005:
        return subList.toArray(new String[0]);
      case 4:
        return subList.toArray(new Integer[0]);
      case 5:
        return subList.toArray(new Short[0]);
      case -5:
        return subList.toArray(new Long[0]);
      case -6:
        return subList.toArray(new Byte[0]);
      case 16:
        return subList.toArray(new Boolean[0]);
      case 91:
        return subList.toArray(new Date[0]);
      case 92:
        return subList.toArray(new Time[0]);
      case 93:
        return subList.toArray(new Timestamp[0]);
      case 6:
        return subList.toArray(new Float[0]);
      case 8:
        return subList.toArray(new Double[0]);
      case 2:
      case 3:
        return subList.toArray(new BigDecimal[0]);
      }

      // Other base types fall back to Object[].
      return subList.toArray();
    }

    throw new SQLException("Index out of bounds");
  }
}
