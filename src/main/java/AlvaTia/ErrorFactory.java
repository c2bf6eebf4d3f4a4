/*
 * Static shortcuts that build a DriverMessage from a message, format arguments and a category,
 * then turn it into a DriverException through ErrorFactory2.
 */
package AlvaTia;

public class ErrorFactory extends ErrorFactory2 {

	public static DriverException error(
			ErrorCategory category, String msg, Object... args) {
		// A plain error delegates with code 0.
		return errorWithCode(category, 0, msg, args);
	}
	
	public static DriverException errorWithCode(
			ErrorCategory category, int code,
			String msg, Object... args) {
		return ErrorFactory2.create(new DriverMessage.Builder().message(msg, args).category(category).code(code).build());
	}

	public static DriverException errorWithCause(
			ErrorCategory category, Exception cause,
			String msg, Object... args) {
		// This variant sets no code on the message.
		return ErrorFactory2.createWithCause(cause, new DriverMessage.Builder().message(msg, args).category(category).build());
	}

}
