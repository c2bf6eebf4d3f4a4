package AlvaTia;

/**
 * Date-time settings of a connection: the custom format text and conversion to GMT.
 */
public class ReadLevel {
    public static final ReadLevel DEFAULT = new ReadLevel();

    private String dateTimeFormat;
    private boolean convertDateTimeToGmt;

    public ReadLevel copy() {
        ReadLevel level = new ReadLevel();
        level.dateTimeFormat = this.dateTimeFormat;
        level.convertDateTimeToGmt = this.convertDateTimeToGmt;
        return level;
    }

    public void setDateTimeFormat(String format) {
        this.dateTimeFormat = format;
    }

    public void setConvertDateTimeToGmt(boolean convert) {
        this.convertDateTimeToGmt = convert;
    }

    /**
     * A value read as text, converted to the java.sql.Types code of its column; scale is the
     * number of fraction digits kept for decimals. Null stays null; text that does not parse as
     * the type is returned as it is.
     */
    public Object convert(Object value, int sqlType, int scale) {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        try {
            switch (sqlType) {
                case java.sql.Types.BIT:
                case java.sql.Types.BOOLEAN:
                    return Boolean.valueOf("1".equals(text) || "true".equalsIgnoreCase(text));
                case java.sql.Types.TINYINT:
                case java.sql.Types.SMALLINT:
                case java.sql.Types.INTEGER:
                    return Integer.valueOf(text.trim());
                case java.sql.Types.BIGINT:
                    return Long.valueOf(text.trim());
                case java.sql.Types.REAL:
                case java.sql.Types.FLOAT:
                case java.sql.Types.DOUBLE:
                    return Double.valueOf(text.trim());
                case java.sql.Types.DECIMAL:
                case java.sql.Types.NUMERIC:
                    java.math.BigDecimal d = new java.math.BigDecimal(text.trim());
                    return d.scale() > scale ? d.setScale(scale, java.math.RoundingMode.HALF_UP) : d;
                case java.sql.Types.TIMESTAMP:
                case java.sql.Types.DATE:
                case java.sql.Types.TIME:
                    // a BSON date arrives as its milliseconds since 1970 (UTC)
                    return text.trim().matches("-?[0-9]+") ? new java.sql.Timestamp(Long.parseLong(text.trim())) : text;
                default:
                    return text;
            }
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
