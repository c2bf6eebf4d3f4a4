package AlvaTia;

/**
 * Text form of date-time values in JSON (DatetimeFormat).
 */
public enum DatetimeFormat {
    Canonical,
    ISO8601,
    UNIXTS
}
