package AlvaTia;

/**
 * Formats the items of a result, one at a time, to the output of a context.
 */
public interface ResultHandler {
    /** Reads the options of the context; called before the first item. */
    void configure(ConnectionContext2 conCtx) throws DriverException;

    /** Formats one item. */
    void display(ConnectionContext2 conCtx, AttributeItem item) throws DriverException;
}
