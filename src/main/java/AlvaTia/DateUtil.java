package AlvaTia;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers of the log files.
 */
final class DateUtil {
    private DateUtil() {
    }

    /** The current local time in the pattern (SimpleDateFormat letters). */
    static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
