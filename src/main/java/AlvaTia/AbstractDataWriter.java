/*
 * Base for writers that push a byte range into a row buffer, holding the connection settings that
 * subclasses may consult.
 */
package AlvaTia;

abstract class AbstractDataWriter {

    protected final RowBuffer sink;
    protected final ConnectionConfig settings;

    protected AbstractDataWriter(ConnectionConfig store, RowBuffer sink) {
        this.sink = sink;
        this.settings = store;
    }

    public abstract void write(byte[] data, int offset, int length) throws Exception;
}
