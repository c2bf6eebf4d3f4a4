/*
 * Wraps an input stream and copies every byte read into a log writer under a stream id, after
 * first logging an optional header string. Reads and available go straight to the source, and
 * logging happens only when a writer is present and enabled.
 */
package AlvaTia;

import java.io.IOException;
import java.io.InputStream;

class TeeInputStream extends InputStream {
  private String streamId = "";
  private LogWriter logWriter = null;
  private InputStream source = null;

  public TeeInputStream(InputStream source, LogWriter logWriter, String streamId, String firstData){
    this.source = source;
    this.logWriter = logWriter;

    // A null id is stored as an empty string, so writeFrom never gets null.
    if (streamId == null)
      streamId = "";
    this.streamId = streamId;

    logHeader(firstData);
  }

  @Override
  public int available() throws IOException {
    return source.available();
  }

  @Override
  public int read() throws IOException {
    int b = source.read();
    // End of stream (-1) is passed back without logging.
    if(b != -1)
    	logBytes(new byte[] {(byte)(b & 0xFF)}, 0, 1);
    return b;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int n = source.read(b, off, len);
    // Only the n bytes actually read, starting at off, are logged; a result of 0 or -1 logs
    // nothing.
    if (n > 0)
      logBytes(b, off, n);
    return n;
  }

  @Override
  public void close() throws IOException {
    // Only the source is closed; the log writer is not closed here.
    source.close();
  }

  private void logHeader(String firstData){
    String data = firstData;
    if (logWriter == null || !logWriter.isEnabled()){
      return;
    }
    if (data == null || data.length() == 0){
      return;
    }
    // Terminate the header block with a blank line.
    if (!data.endsWith("\r\n\r\n")){
      if (data.endsWith("\r\n")){
        data += "\r\n";
      }else{
        data += "\r\n\r\n";
      }
    }
    byte[] bytes = StringUtils.toBytes(data);
    logWriter.writeFrom(streamId, bytes, 0, bytes.length);
  }

  private void logBytes(byte[] data, int start, int length) {
    if (logWriter == null || !logWriter.isEnabled()){
      return;
    }
    logWriter.writeFrom(streamId, data, start, length);
  }
}
