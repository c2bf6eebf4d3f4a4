package AlvaTia;

/**
 * Log categories of the connection's logger.
 */
final class LogCategory {
	public static final String DNS_RECORD = "DNS";

	private LogCategory() {
	}
}
