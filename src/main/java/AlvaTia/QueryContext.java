package AlvaTia;

/**
 * What a statement runs in: the connection whose provider answers it.
 */
public interface QueryContext {
    Connection2 getConnection();
}
