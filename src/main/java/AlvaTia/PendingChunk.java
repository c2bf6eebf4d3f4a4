/*
 * Holds one chunk waiting to be processed: its index, a sequence number, an AAD builder and a
 * payload. Both indexes default to -1.
 */
package AlvaTia;

/* =====================================================================
   ========================= PendingChunk ==============================
   ===================================================================== */

class PendingChunk {
  
  /* =========== Instance Fields =========== */

  public int            chunkIndex                = -1;
  public int            sequenceNumber            = -1;
  public AadBuilder     buffer                    = new AadBuilder();
  public byte[]         payload                   = Defaults.EMPTY_BYTES;
  
  /* =========== Constructors =========== */

  public PendingChunk()
    {}
  
  /**
   * Only the index and buffer are set here. The given bytes go into the buffer, while the payload
   * field keeps its empty default and sequenceNumber stays -1.
   */
  public PendingChunk(int i, byte[] payload) {
    this.chunkIndex = i;
    buffer.append(payload);
  }
  
}
