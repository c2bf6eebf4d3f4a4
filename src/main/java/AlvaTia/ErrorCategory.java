package AlvaTia;

/**
 * Area an error comes from.
 */
public enum ErrorCategory {
    DATA_SOURCE,
    METADATA,
    /** The SQL engine itself (statements it runs for the provider, such as table-valued functions). */
    CORE
}
