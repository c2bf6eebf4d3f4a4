package AlvaTia;

/**
 * Query engine (SQLEngine).
 */
public enum SqlEngine {
    NoSQL,
    SQL
}
