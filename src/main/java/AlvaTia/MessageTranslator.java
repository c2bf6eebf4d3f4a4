package AlvaTia;

/**
 * Translates a message template of a bundle.
 */
public interface MessageTranslator {
    String translate(String bundle, String message);
}
