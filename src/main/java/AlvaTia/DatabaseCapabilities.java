package AlvaTia;

/**
 * The SQL dialect a literal is written for.
 */
public class DatabaseCapabilities {
}
