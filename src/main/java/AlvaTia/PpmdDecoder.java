/*
 * Decodes a PPMd stream as a state machine. State 0 reads a 16-bit header and builds the model.
 * State 1 decodes until the model reports completion. markEnd switches to state 14, which resets
 * the model and decodes once more. State 7 means finished. A false result means no block was
 * completed, including when input ran out.
 */
package AlvaTia;

/* =====================================================================
   =========================== PpmdDecoder =============================
   ===================================================================== */

class PpmdDecoder extends DecoderBase {
  
  /* =========== Instance Fields =========== */

  private long              memorySize              = 0;
  private PpmdModel         model;

  /* =========== Constructors =========== */
  
  public PpmdDecoder(long memorySize) {
    this.memorySize = memorySize;
  }

  /* =========== Overridden Methods =========== */
  
  @Override
  protected boolean decodeBlock()
  {
    try {
      switch(state) {
        case 0: {
          int data = input.readBits(16);
          if(data == -1) throw new ArchiveException(130, "Out of input.");

          // Example: data 0x0235 gives order 5+1 = 6 and allocation (0x23)+1 = 36. A low nibble of
          // 0 gives order 1, which is rejected.
          int modelOrder = (data & 0x0F) + 1;
          int allocSize = ((data >> 4) & 0xFF) + 1;
          
          if(modelOrder < 2 || modelOrder > 16)
            throw new ArchiveException(101, "Bad model order.");
          if(allocSize < 1 || allocSize > 256)
            throw new ArchiveException(101, "Bad allocation size.");

          model = new PpmdModel(modelOrder, allocSize);

          // The model gets the configured memory less two.
          if(!model.allocate(memorySize - 2)) 
            throw new ArchiveException(153, "Memory allocation for PPMd failed.");

          // There is no break, so the first block goes straight on to decoding after setup.
          state = 1;
        }
        case 1: {
          boolean done = false;
          switch(model.decode(input, output)) {
            // Result 0 or 2 means not finished yet; only 1 moves to the end state.
            case 0:
              return false;
            case 1:
              done = true;
              break;
            case 2:
              return false;
          }
          
          if(!done) return false;          
          state = 7;
          return true;
        }
        case 14: {
          // Reached after markEnd; the model is reset to 0 before one last decode.
          model.reset(0);
          model.decode(input, output);
          state = 7;
          return true;
        }
        
        case 7:
          return false;
        default: throw new ArchiveException(199, "End of case statement.");
      }
    } catch(ArchiveException e) {
      // Running out of input gives false, so decoding can resume once more data arrives; other
      // archive errors propagate.
      if(e.getCode() == 130) return false;
      throw e;
    } catch(Exception e) {
      // Any other exception becomes a generic decoding error.
      throw new ArchiveException(101, "Error decoding compressed data.");
    }
  }
  
  @Override
  public void markEnd() {
    state = 14;
  }
  
}
