package AlvaTia;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * BSON dates (milliseconds since 1970 UTC) as ISO-8601 text.
 */
final class BsonDates {
    private static final long MIN_MILLIS = -62135596800000L; // 0001-01-01T00:00:00Z
    private static final long MAX_MILLIS = 253402300799999L; // 9999-12-31T23:59:59.999Z
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private BsonDates() {
    }

    /** True when the date has a four-digit year, so ISO text can show it. */
    public static boolean isRepresentable(long millis) {
        return millis >= MIN_MILLIS && millis <= MAX_MILLIS;
    }

    public static String toIsoString(long millis, ReadLevelHolder converter) throws Exception {
        return ISO.format(Instant.ofEpochMilli(millis));
    }
}
