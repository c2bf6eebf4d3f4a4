/*
 * Writes log records at or below a maximum level to a file whose name carries the current day,
 * week or month. The name is computed once when the logger is built and passed with the level and
 * category to LogTargets.open. Nothing in this class recomputes it, so one instance keeps writing
 * to the same file. The static helpers format a throwable and its cause chain as text, collapsing
 * frames shared with the enclosing trace.
 */
package AlvaTia;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * <p>
 * 支持不同等级的日志组件，持久化到文件
 * </p>
 *
 */
public class RollingFileLogger implements LevelLogger {

    /** 每隔一天存一份文件，标记 */
    private static int ROLL_TYPE_DAILY = 1;
    /** 每隔一周存一份文件，标记 */
    private static int ROLL_TYPE_WEEKLY = 2;
    /** 每隔一月存一份文件，标记 */
    private static int ROLL_TYPE_MONTHLY = 3;
    /** 日志基本文件名 */
    private String baseFileName;
    /** 日志级别 */
    private int maxLevel;
    /** 输出类型，可选ROLL_TYPE_DAILY=1、ROLL_TYPE_WEEKLY=2、ROLL_TYPE_MONTHLY=3 */
    private int rollType;
    /** 统一的日志工具 */
    private LogChannel delegateLogger;
    /** 日期日志表达式 */
    private static String ROLL_DAILY_PATTERN = "{0}_{1}_{2}_{3}{4}";
    /** 周日志表达式 */
    private static String ROLL_WEEKLY_PATTERN = "{0}_Week_{1}{2}";
    /** 月日志表达式 */
    private static String ROLL_MONTHLY_PATTERN = "{0}_{1}{2}";

    public RollingFileLogger(String baseFileName, int maxLevel, int rollType, String category) {
        this.baseFileName = baseFileName;
        this.maxLevel = maxLevel;
        this.rollType = rollType;
        // The file name is resolved at this point, from the clock at construction time.
        delegateLogger = new LogChannel( LogTargets.open(resolveName(),maxLevel,category), "NO_ID");
    }
    @Override
    public boolean isLoggable(int level) {
        // Smaller numbers are more important: a level passes when it is less than or equal to
        // maxLevel.
        return level <= maxLevel;
    }

    @Override
    public void log(int level, String category, String format, Object... args) {
        if (level <= maxLevel) {
            delegateLogger.write(level, category, format, args);
        }
    }

    private String resolveName() {
        return buildFileName(baseFileName, rollType);
    }

    /**
     * Returns an empty string for a null or empty file name. Otherwise it joins the directory of
     * the absolute path, the base name and the roll suffix with the extension from StringUtils.
     * Daily gives base_year_month_day, weekly gives base_Week_week, and monthly gives base_Mon,
     * each followed by the extension.
     */
    public static String buildFileName(String fileName, int rollType) {
        final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        String formattedName = "";
        if (!StringUtils.isEmpty(fileName)) {
            DateTimeValue dt = DateTimeValue.now();
            int year = dt.getYear();
            int month = dt.getMonth();
            // Indexing with month-1 requires getMonth to return 1 to 12.
            String mon = MONTHS[month-1];
            int day = dt.getDay();
            // The week comes from a default-locale Calendar, not from the DateTimeValue above.
            int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
            File logFile = new File(fileName);
            String logFileName = "";
            // If the base name cannot be read, the failure is ignored and the name part stays
            // empty.
            try {
                logFileName = StringUtils.getBaseName(fileName);
            } catch (Exception e) {
                /* DoNothing */
            }
            String basePath = StringUtils.getDirectory(logFile.getAbsolutePath()) + File.separator + logFileName;
            String extension = StringUtils.getExtension(fileName);
            if (rollType == ROLL_TYPE_DAILY) {
                formattedName = StringUtils.format(ROLL_DAILY_PATTERN,
                        new String[] { basePath + "", year + "", month + "", day + "", extension });
            } else if (rollType == ROLL_TYPE_WEEKLY) {
                formattedName = StringUtils.format(ROLL_WEEKLY_PATTERN,
                        new String[] { basePath, week + "", extension });
            } else if (rollType == ROLL_TYPE_MONTHLY) {
                formattedName = StringUtils.format(ROLL_MONTHLY_PATTERN,
                        new String[] { basePath, mon, extension });
            } else {
                // Any roll type other than 1, 2 or 3 falls back to the daily pattern.
                formattedName = StringUtils.format(ROLL_DAILY_PATTERN,
                        new String[] { basePath + "", year + "", month + "", day + "", extension });
            }
        }
        return formattedName;
    }

    /**
     * Produces a printStackTrace-like text: the message, one "\tat" line per frame, then each
     * cause under "Caused by: ".
     */
    public static String formatStackTrace(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        appendStackTrace(sb, throwable);
        return sb.toString();
    }

    private static void appendStackTrace(StringBuilder sb, Throwable throwable) {
        sb.append(throwable.getMessage()).append(StringUtils.LINE_SEPARATOR);
        // The identity set detects a cause that reappears in the chain, which would otherwise
        // recurse forever.
        Set<Throwable> dejaVu = Collections.newSetFromMap(new IdentityHashMap<>());
        dejaVu.add(throwable);
        // A null trace is treated as empty.
        StackTraceElement[] trace = throwable.getStackTrace() != null ? throwable.getStackTrace()
                : new StackTraceElement[0];
        for (StackTraceElement traceElement : trace) {
            sb.append("\tat " + traceElement).append(StringUtils.LINE_SEPARATOR);
        }
        Throwable ourCause = throwable.getCause();
        if (ourCause != null) {
            appendCause(sb, ourCause, "Caused by: ", trace, dejaVu);
        }
    }

    private static void appendCause(StringBuilder sb, Throwable cause, String caption,
            StackTraceElement[] callerTrace, Set<Throwable> dejaVu) {
        // A cause seen before prints one circular-reference line and stops the chain there.
        if (dejaVu.contains(cause)) {
            sb.append("\t[CIRCULAR REFERENCE:" + cause.getMessage() + "]").append(StringUtils.LINE_SEPARATOR);
        } else {
            dejaVu.add(cause);
            StackTraceElement[] causeTrace = cause.getStackTrace() != null ? cause.getStackTrace()
                    : new StackTraceElement[0];
            // Walks both traces from their ends while frames match, to find the shared tail.
            int m = causeTrace.length - 1;
            int n = callerTrace.length - 1;
            while (m >= 0 && n >= 0 && causeTrace[m].equals(callerTrace[n])) {
                --m;
                --n;
            }
            // For example, a 10-frame cause trace and an 8-frame caller trace whose last 3 frames
            // match end with m = 6. This prints frames 0 to 6 and then "... 3 more".
            int framesInCommon = causeTrace.length - 1 - m;
            sb.append(caption).append(cause.getMessage()).append(StringUtils.LINE_SEPARATOR);
            for (int i = 0; i <= m; i++) {
                sb.append("\tat " + causeTrace[i]).append(StringUtils.LINE_SEPARATOR);
            }
            if (framesInCommon != 0) {
                sb.append("\t... " + framesInCommon + " more").append(StringUtils.LINE_SEPARATOR);
            }
            Throwable ourCause = cause.getCause();
            if (ourCause != null) {
                // The cause's own trace becomes the caller trace for the next level.
                appendCause(sb, ourCause, "Caused by: ", causeTrace, dejaVu);
            }
        }
    }
}
