package AlvaTia;

/**
 * Converts date-time values with a connection's date-time settings.
 */
public class ReadLevelHolder {
    private final ReadLevel level;

    public ReadLevelHolder(ReadLevel level) {
        this.level = level;
    }

    /** The value as JSON text: numbers in plain decimal form. */
    public String encode(Object value, String format) throws Exception {
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d) + ".0";
            }
            return Double.toString(d);
        }
        return String.valueOf(value);
    }
}
