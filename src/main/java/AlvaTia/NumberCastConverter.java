/*
 * A Transformer that passes null through unchanged. Any other value is converted by readLevel with
 * java.sql.Types.VARCHAR as the target type, and a failure is rethrown as a DriverException
 * carrying the original message.
 */
package AlvaTia;

class NumberCastConverter
  implements Transformer
{
  private ReadLevel readLevel;

  public NumberCastConverter(ReadLevel readLevel)
  {
    this.readLevel = readLevel;
  }

  @Override
  public Object apply(Object value, ConnectionSettings session) throws Exception {
    if (value == null) {
      return null;
    }
    try {
      return this.readLevel.convert(value, java.sql.Types.VARCHAR, 0);
    } catch (Exception e) {
      throw new DriverException("NumberValueCast", e.getMessage());
    }
  }
}
