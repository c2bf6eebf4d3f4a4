/*
 * Returns the absolute value of a decimal string, parsed with BigDecimal.ZERO as its fallback.
 */
package AlvaTia;

import java.math.BigDecimal;

public class DecimalAbsFunction extends AbstractFunction implements StringFunction {
    @Override
    public String formatAbsolute(String string, String[] stringArray) throws DriverException {
        BigDecimal decimal = DecimalValues.parse(string, BigDecimal.ZERO);
        return DecimalValues.format(decimal.abs());
    }
}
