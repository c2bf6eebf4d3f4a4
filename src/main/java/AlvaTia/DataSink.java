/*
 * Receives written data bytes, header bytes and error reports that carry a code.
 */
package AlvaTia;

public interface DataSink {
    public void writeData(byte[] bytes);

    public void writeHeader(byte[] bytes);

    public void reportError(int code, String message);

}
