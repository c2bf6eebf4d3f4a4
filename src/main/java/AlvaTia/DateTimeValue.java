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

    private int field(int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.value);
        return calendar.get(field);
    }
}
