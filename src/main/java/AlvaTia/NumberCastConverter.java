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
  public Object transform(Object value, ConnectionSettings session) throws Exception {
    if (value == null) {
      return null;
    }
    try {
      return this.readLevel.cast(value);
    } catch (Exception e) {
      throw new DriverException("NumberValueCast", e.getMessage());
    }
  }
}
