package AlvaTia;

/**
 * Format of ObjectId values (ObjectIDFormat).
 */
public enum NamingMode {
    IMPLICIT,
    EXPLICIT
}
