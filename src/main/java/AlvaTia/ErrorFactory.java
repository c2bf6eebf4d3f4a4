package AlvaTia;

public class ErrorFactory extends ErrorFactory2 {

	public static DriverError error(
			ErrorCategory category, String msg, Object... args) {
		return errorWithCode(category, 0, msg, args);
	}
	
	public static DriverError errorWithCode(
			ErrorCategory category, int code,
			String msg, Object... args) {
		return ErrorFactory2.create(ErrorBuilder.format(msg, args).withCategory(category).withCode(code).build());
	}

	public static DriverError errorWithCause(
			ErrorCategory category, Exception cause,
			String msg, Object... args) {
		return ErrorFactory2.createWithCause(cause, ErrorBuilder.format(msg, args).withCategory(category).build());
	}

}
