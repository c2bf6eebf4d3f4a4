package AlvaTia;

/**
 * Receives errors raised while a document is written.
 */
public interface ErrorHandler {
    void reportError(int code, String message);
}
