/*
 * Turns loosely typed driver values into JDBC and Java types. Each converter maps null to null,
 * handles a fixed set of source types, and throws DriverException for the rest. toUuid instead
 * returns null for unsupported input, toBytes throws RuntimeException, and toText accepts any
 * object.
 */
package AlvaTia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.UUID;

class TypeConverter {

    /**
     * Convert input parameter into java.sql.Timestamp
     *
     * @param value instance
     */
    public static Timestamp toTimestamp(Object value) throws DriverException {
        if (value == null)
            return null;

        Timestamp timestamp;
        if (value instanceof DateTimeValue) {
            timestamp = new Timestamp(((DateTimeValue) value).toDate().getTime());
        } else if (value instanceof Timestamp) {
            timestamp = (Timestamp) value;
        } else if (value instanceof Date) {
            timestamp = new Timestamp(((Date) value).getTime());
        } else if (value instanceof LocalDateTime) {
            // valueOf reads the local date-time in the JVM default time zone.
            timestamp = Timestamp.valueOf((LocalDateTime) value);
        } else {
            throw new DriverException("TypeConverter", "Error parsing value [" + value + "] to Timestamp.");
        }

        return timestamp;
    }

    /**
     * Convert input parameter into java.sql.Date
     *
     * @param value instance
     */
    public static java.sql.Date toSqlDate(Object value) throws DriverException {

        if (value == null)
            return null;
        java.sql.Date date;
        if (value instanceof DateTimeValue) {
            date = new java.sql.Date(((DateTimeValue) value).toDate().getTime());
        } else if (value instanceof java.sql.Date) {
            date = (java.sql.Date) value;
        } else if (value instanceof Date) {
            date = new java.sql.Date(((Date) value).getTime());
        } else {
            throw new DriverException("TypeConverter", "Error parsing value [" + value + "] to Date.");
        }

        return date;
    }

    /**
     * Convert input parameter into java.sql.Time
     *
     * @param value instance
     */
    public static Time toSqlTime(Object value) throws DriverException {
        if (value == null)
            return null;
        Time time;
        if (value instanceof DateTimeValue) {
            // ticks (100 ns units) since 0001-01-01 to milliseconds since the Unix epoch
            time = new Time((((DateTimeValue) value).getTicks() - 621355968000000000L) / 10000);
        } else if (value instanceof Time) {
            time = (Time) value;
        } else if (value instanceof Date) {
            time = new Time(((Date) value).getTime());
        } else {
            throw new DriverException("TypeConverter", "Error parsing value [" + value + "] to Time.");
        }

        return time;
    }

    /**
     * Convert input parameter into Float
     *
     * @param value instance
     * @return the float value, or null for null input
     * @throws DriverException if the value can't be converted
     */
    public static Float toFloat(Object value) throws DriverException {
        if (value == null)
            return null;
        Float floatVal = null;
        if (value instanceof Float) {
            floatVal = (Float) value;
        } else if (value instanceof Double) {
            // Narrowing to float; a Double above the float range, such as 1e40, becomes Infinity.
            floatVal = ((Double) value).floatValue();
        } else if (value instanceof String) {
            try {
                floatVal = Float.parseFloat((String) value);
            } catch (NumberFormatException e) {
                throw new DriverException("TypeConverter", "Error parsing value [" + value + "] to float.");
            }
        } else {
            throw new DriverException("TypeConverter", "Error parsing value [" + value + "] to float.");
        }

        return floatVal;
    }

    /**
     * Convert input parameter into Double
     *
     * @param value instance
     * @return the double value, or null for null input
     * @throws DriverException if the value can't be converted
     */
    public static Double toDouble(Object value) throws DriverException {
        if (value == null)
            return null;
        Double doubleVal = null;
        if (value instanceof Double) {
            doubleVal = (Double) value;
        } else if (value instanceof Float) {
            doubleVal = ((Float) value).doubleValue();
        } else if (value instanceof String) {
            try {
                doubleVal = Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                throw new DriverException("TypeConverter", "Error parsing value [" + value + "] to double.");
            }
        } else {
            throw new DriverException("TypeConverter", "Error parsing value [" + value + "] to double.");
        }

        return doubleVal;
    }

    /**
     * Convert a 16-byte array or a string into UUID
     *
     * @param value instance
     * @return the UUID, or null if the value can't be converted
     */
    public static UUID toUuid(Object value) throws DriverException {
        if (value == null)
            return null;
        UUID uuidVal = null;
        if ((value instanceof byte[]) && ((byte[]) value).length == 16) {
            byte[] valueBytes = (byte[]) value;
            // Bytes 0 to 7 form the high half, big-endian. Each mask is needed because a negative
            // byte sign-extends when cast to long: 0x80 becomes 0xFFFFFFFFFFFFFF80, and without
            // the mask those one bits would spill into higher bytes.
            long b1 = (0xFF00000000000000L & (((long) valueBytes[0]) << 56)) |
                    (0x00FF000000000000L & (((long) valueBytes[1]) << 48)) |
                    (0x0000FF0000000000L & (((long) valueBytes[2]) << 40)) |
                    (0x000000FF00000000L & (((long) valueBytes[3]) << 32)) |
                    (0x00000000FF000000L & (((long) valueBytes[4]) << 24)) |
                    (0x0000000000FF0000L & (((long) valueBytes[5]) << 16)) |
                    (0x000000000000FF00L & (((long) valueBytes[6]) << 8))
                    | (0x00000000000000FFL & ((long) valueBytes[7]));

            // Bytes 8 to 15 form the low half in the same way.
            long b2 = (0xFF00000000000000L & (((long) valueBytes[8]) << 56)) |
                    (0x00FF000000000000L & (((long) valueBytes[9]) << 48)) |
                    (0x0000FF0000000000L & (((long) valueBytes[10]) << 40)) |
                    (0x000000FF00000000L & (((long) valueBytes[11]) << 32)) |
                    (0x00000000FF000000L & (((long) valueBytes[12]) << 24)) |
                    (0x0000000000FF0000L & (((long) valueBytes[13]) << 16)) |
                    (0x000000000000FF00L & (((long) valueBytes[14]) << 8))
                    | (0x00000000000000FFL & ((long) valueBytes[15]));
            uuidVal = new UUID(b1, b2);
        } else if (value instanceof String) {
            // UUID.fromString throws IllegalArgumentException, not DriverException, for malformed
            // text.
            uuidVal = UUID.fromString((String) value);
        }

        // Null here means a byte array of the wrong length or an unsupported type.
        return uuidVal;
    }

    /**
     * Convert a byte array or an input stream into byte[]
     *
     * @param value instance
     * @return the bytes
     * @throws SQLException declared for callers
     */
    public static byte[] toBytes(Object value) throws SQLException {
        if (value == null)
            return null;
        byte[] bytesVal = null;
        if (value instanceof byte[]) {
            // The caller's array is returned itself, not a copy.
            bytesVal = (byte[]) value;
        }
        else if (value instanceof InputStream) {
            try {
                InputStream is = (InputStream) value;
                ByteArrayOutputStream buffer = new
                
                    
                ByteArrayOutputStream();

                int nRead;
                byte[] data = new byte[1024];

                // Reads 1024-byte chunks until read returns -1; only the filled part of each
                // chunk, nRead bytes, is kept.
                while ((nRead = is.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                buffer.close();

                return buffer.toByteArray();
            } catch (Exception e) {
                // Read failures are wrapped unchecked rather than as the declared SQLException.
                throw new RuntimeException(e);
            }
        }
        else {
            throw new RuntimeException("Not implemented");
        }

        return bytesVal;
    }

    public static String toText(Object o) throws DriverException {
        if (o == null)
            return null;

        // Non-strings are rendered through String.valueOf, meaning their toString.
        return o instanceof String
                ? (String) o
                : String.valueOf(o);
    }
}
