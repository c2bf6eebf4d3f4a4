package AlvaTia;

/**
 * A transaction opened on a provider; a provider without transactions answers null for it.
 */
public interface TransactionHandle {
}
