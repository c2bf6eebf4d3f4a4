/*
 * Converts a java.sql.Date or DateTimeValue into a formatted date string, using the settings'
 * schema as the pattern when one is set; null maps to null, and any other type raises a
 * DriverException.
 */
package AlvaTia;

import java.sql.Date;

class DateValueConverter implements Transformer {

  
  @Override
  public Object apply(Object value, ConnectionSettings cs) throws Exception {
    Object result = null;
    if (value != null) {
      // use the configured format if one is set
     String pattern = "yyyy-MM-dd"; 
	 // A blank schema keeps the default pattern, so for example a date would print as 2000-01-31
	 // rather than in a custom format.
	 if (!StringUtils.isBlank(cs.schema)) {
         pattern = cs.schema;
      } 
      if (value instanceof Date) {
        DateTimeValue dt = new DateTimeValue((Date) value);
        result = dt.format(pattern, cs.standardTable);
      } 
      else if (value instanceof DateTimeValue) {
        result = ((DateTimeValue) value).format(pattern, cs.standardTable);
      } 
      else {
        // The message names only the value's runtime class; the expected column type is not filled
        // in.
        throw new DriverException("DateValueCast", "The column type() is not the same as the object type(" + value.getClass().getName() + ")");
      }
    }
    return result;
  }
}
