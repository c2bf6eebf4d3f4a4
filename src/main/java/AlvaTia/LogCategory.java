package AlvaTia;

/**
 * Log categories of the connection's logger.
 */
public final class LogCategory {
	public static final String DNS_RECORD = "DNS";
	public static final String KERBEROS = "Kerberos";

	private LogCategory() {
	}
}
