package AlvaTia;

/**
 * Text that doesn't follow its syntax.
 */
public class SyntaxErrorException extends DriverException {
    public SyntaxErrorException(String message) {
        super("SyntaxError", message);
    }
}
