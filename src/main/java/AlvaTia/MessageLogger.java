/*
 * Declares a logging contract with methods for the debug, trace, info, warning, error and fatal
 * levels, plus variants for queries, numeric codes, argument arrays and key/value pairs.
 */
package AlvaTia;

public interface MessageLogger {

  public void logDebug(String message);

  public void logTrace(String message);

  /**
   * logQueryDetail takes the same four parameters, so callers choose between them by name alone.
   */
  public void logQuery(String source, String query, String detail, boolean verbose);

  public void logInfo(String message);

  public void logCode(int code, String message);

  public void logArgs(String message, String[] args);

  public void logWarning(String message);

  public void logError(String message);

  public void logFatal(String message);

  public void logPair(String key, String value);

  public void logQueryDetail(String source, String query, String detail, boolean verbose);

  public void logValue(String key, String value);
}
