package AlvaTia;

/**
 * An operation or command that the driver does not support.
 */
public class MergeNotSupportedException extends DriverException {
    public MergeNotSupportedException(String message) {
        super(null, message);
    }
}
