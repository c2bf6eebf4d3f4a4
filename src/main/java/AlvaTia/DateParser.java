package AlvaTia;

import java.time.Instant;
import java.time.OffsetDateTime;

/**
 * Values of the date functions of shell-style JSON.
 */
class DateParser {
    /** ISODate("2020-01-02T03:04:05Z") argument to milliseconds since the epoch. */
    public static long parseIsoDate(String arg) throws DriverException {
        String text = JsonParser.JsonTokens.unquote(arg.trim());
        try {
            return OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (Exception e) {
            try {
                return Instant.parse(text).toEpochMilli();
            } catch (Exception e2) {
                throw new SyntaxErrorException("Invalid date '" + text + "'.");
            }
        }
    }

    /** Timestamp(t, i) arguments to the 64-bit timestamp value. */
    public static long parseTimestamp(String arg) throws DriverException {
        String[] parts = StringUtils.splitAndTrim(arg, true, ",");
        try {
            long seconds = Long.parseLong(parts[0]);
            long increment = parts.length > 1 ? Long.parseLong(parts[1]) : 0;
            return (seconds << 32) | (increment & 0xFFFFFFFFL);
        } catch (Exception e) {
            throw new SyntaxErrorException("Invalid timestamp '" + arg + "'.");
        }
    }
}
