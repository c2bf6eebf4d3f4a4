/*
 * Formats errors and messages and sends each entry to two outputs: a telemetry sink, when one is
 * present and TelemetrySettings.userAgent is set, and the static java.util.logging Logger, when
 * that field is non-null. logThrowable writes an error line built from the exception type, then a
 * debug line holding the stack traces of the whole cause chain. logEntry normalizes the script
 * path and maps entry types to logger levels.
 */
package AlvaTia;

import java.util.logging.Logger;

/**
 * Internal class.
 * Telemetry wrapper.
 */
public class MongoLogger {
    public static String providerName = "MongoDB Data Provider";
    private static Logger logger = null;
    private TelemetrySink telemetry = null;

    MongoLogger(TelemetrySink telemetry) {
        this.telemetry = telemetry;
    }

    public void logException(String ssid, Exception ex) {
        logThrowable("", ssid, ex);
    }

    /**
     * Cancellations are dropped entirely: the entry prefix is built, but nothing is logged.
     */
    public void logThrowable(String ssid, String entry, Throwable ex) {
        String message = "";

        if (entry != null)
            message += entry + " \n";
        if (ex instanceof CancelledException)
            return;

        // A FormatException adds its detail on a new line, a DriverException gives its code and
        // message, and any other throwable is formatted by ErrorFormatter.
        if (ex instanceof FormatException) {
            FormatException ee = (FormatException) ex;
            message += ee.getCode() + ": " + ee.getMessage() + " \n" + ee.getDetail();
        } else if (ex instanceof DriverException) {
            DriverException ee = (DriverException) ex;
            message += ee.getCode() + ": " + ee.getMessage();
        } else {
            message += ErrorFormatter.format(ex);
        }
        this.logEntry(ssid, "error", message);

        String text = ConfigUtil.getStackTrace(ex);

        Throwable co = ex;
        // The message and stack trace of each cause are appended in order, so a chain A -> B -> C
        // yields A's trace followed by two InnerException sections.
        while (co.getCause() != null) {
            co = co.getCause();
            text = text + System.getProperty("line.separator")
                    + "InnerException: "
                    + co.getMessage()
                    + System.getProperty("line.separator")
                    + ConfigUtil.getStackTrace(co);
        }

        this.logEntry(ssid, "debug", "StackTrace: " + text);
    }

    /**
     * Logs a message.
     *
     * @param ssid  - entry type.
     * @param entry - message to log.
     */
    public void logMessage(String ssid, String entry) {
        // The first argument is sent as the entry type, with an empty path.
        this.logEntry("", ssid, entry);
    }

    public void logEntry(String ssid, String type, String entry) {
        // Null or empty entries are logged nowhere.
        if (entry == null || entry.length() <= 0)
            return;
        // Backslashes become slashes and the path is forced to start with ~: if normalizePath
        // returns a\b it becomes ~/a/b, and /x becomes ~/x.
        String path = ConfigUtil.normalizePath(ssid);
        path = path.replaceAll("\\\\", "/");
        if (path.startsWith("/")) path = "~" + path;
        if (!path.startsWith("~")) path = "~/" + path;

        if (telemetry != null && !StringUtils.isNullOrEmpty(TelemetrySettings.userAgent)) {
            AttributeItem tag = new AttributeItem();
            tag.setRawValue("script", path);
            tag.setRawValue("type", type);
            tag.setRawValue("message", entry);
            tag.setRawValue("timestamp", currentTimestamp());
            tag.setRawValue("skipjul", "true");

            if (this.telemetry != null)
                this.telemetry.record(TelemetrySettings.userAgent, tag, null);
        }

        if (logger != null) {
            // The types info, error, warning and debug map to the levels info, severe, warning and
            // fine; verbose and any other type go to finer.
            if (ConfigUtil.equalsIgnoreCase(type, "info"))
                logger.info(entry);
            else if (ConfigUtil.equalsIgnoreCase(type, "error"))
                logger.severe(entry);
            else if (ConfigUtil.equalsIgnoreCase(type, "warning"))
                logger.warning(entry);
            else if (ConfigUtil.equalsIgnoreCase(type, "debug"))
                logger.fine(entry);
            else if (ConfigUtil.equalsIgnoreCase(type, "verbose"))
                logger.finer(entry);
            else logger.finer(entry);
        }
    }

    public static String currentTimestamp() {
        return new DateTimeValue().format("yyyy-MM-dd'T'HH:mm:ss.fff");
    }
}
