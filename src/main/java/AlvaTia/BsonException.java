package AlvaTia;

/**
 * Errors of BSON encoding and decoding.
 */
class BsonException {
    /** Builds the error; {i} in the message is replaced by args[i]. */
    public static DriverException create(String code, String message, Object... args) {
        String[] texts = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = String.valueOf(args[i]);
        }
        return new DriverException(code, DriverUtils.format(message, texts));
    }
}
