/*
 * Plain data holder for one chunk: a label, a column buffer, header, payload and trailer bytes, a
 * length, content type, flags and offset, all starting empty or zero.
 */
package AlvaTia;

class ChunkState {

  public String label = "";
  
  public ColumnInfo buffer = new ColumnInfo();
  
  public byte[] headerBytes = Defaults.EMPTY_BYTES;
  public long totalLength   = 0;
  public String contentType = "";
  public int flags          = 0;
  
  public byte[] payloadBytes   = Defaults.EMPTY_BYTES;
  public long offset           = 0; 
  public byte[] trailerBytes   = Defaults.EMPTY_BYTES;
}
