package AlvaTia;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A local date and time.
 */
public class DateTimeValue {
    private final Date value;

    /** The current time. */
    public DateTimeValue() {
        this.value = new Date();
    }

    public DateTimeValue(Date value) {
        this.value = value;
    }

    public static DateTimeValue now() {
        return new DateTimeValue();
    }

    public int getYear() {
        return this.field(Calendar.YEAR);
    }

    /** The month, 1 for January. */
    public int getMonth() {
        return this.field(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return this.field(Calendar.DAY_OF_MONTH);
    }

    /** The time in the pattern: SimpleDateFormat letters, where "fff" stands for milliseconds. */
    public String format(String pattern) {
        return new SimpleDateFormat(pattern.replace("fff", "SSS")).format(this.value);
    }

    /** The time in the pattern, in UTC when utc is true, else in the local time zone. */
    public String format(String pattern, boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat(pattern.replace("fff", "SSS"));
        if (utc) {
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        }
        return format.format(this.value);
    }

    public Date toDate() {
        return this.value;
    }

    /** The time in ticks: units of 100 nanoseconds since 0001-01-01 (UTC). */
    public long getTicks() {
        return this.value.getTime() * 10000 + 621355968000000000L;
    }

    private int field(int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.value);
        return calendar.get(field);
    }
}
