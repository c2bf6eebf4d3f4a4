/*
 * Converts a value to the numeric Java type chosen by a target type code, returning null for null
 * input.
 */
package AlvaTia;

import java.math.BigDecimal;

class NumericCaster implements Transformer
{
	private NumberConverter converter = new NumberConverter();
	private int targetType;
	public NumericCaster(int targetType)
	{
		this.targetType = targetType;
	}

	public Object apply(Object data, ConnectionSettings settings) throws Exception
	{
		if (data == null)
			return null;
		// Each typed zero literal picks the NumberConverter overload for byte, long, float,
		// double, short or int; codes 3 and 2 both go to BigDecimal, and any other code throws.
		switch (targetType) {
			case -6:
				return converter.convert(data, (byte)0);
			case -5:
				return converter.convert(data, 0L);
			case 6:
				return converter.convert(data, 0F);
			case 8:
				return converter.convert(data, 0D);
			case 5:
				return converter.convert(data, (short)0);
			case 4:
				return converter.convert(data, 0);
			case 3:
			case 2:
				return converter.convert(data, (BigDecimal)null);
			default:
				throw new DriverException("NumericValueCast", "The column type() is not the same as the object type(" + data.getClass().getName() + ")");
		}
	}
}
