package AlvaTia;

import java.io.OutputStream;

/**
 * The context in which a script runs and its result items are handled: where the output goes
 * and the options that shape it.
 */
public class ConnectionContext2 {
    /** Where the formatted items are written; null discards them. */
    public OutputStream outputStream = null;
    /** The options of the output. */
    public OutputOptions options = new OutputOptions();
}
