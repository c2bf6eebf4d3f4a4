package AlvaTia;

/**
 * An error message with its category and code.
 */
public class DriverMessage {
    private final ErrorCategory category;
    private final int code;
    private final String message;

    public DriverMessage(ErrorCategory category, int code, String message) {
        this.category = category;
        this.code = code;
        this.message = message;
    }

    public ErrorCategory getCategory() {
        return category;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static class Builder {
        private ErrorCategory category;
        private int code;
        private String message;

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder message(String message, Object[] args) {
            return message(ErrorMessages.format(message, args));
        }

        public Builder setMessage(String message) {
            return message(message);
        }

        public Builder setCode(int code) {
            return code(code);
        }

        public Builder setCategory(ErrorCategory category) {
            return category(category);
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder category(ErrorCategory category) {
            this.category = category;
            return this;
        }

        public DriverMessage build() {
            return new DriverMessage(category, code, message);
        }
    }
}
