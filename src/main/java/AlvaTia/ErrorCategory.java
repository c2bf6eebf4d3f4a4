package AlvaTia;

/**
 * Area an error comes from.
 */
public enum ErrorCategory {
    DATA_SOURCE,
    METADATA
}
