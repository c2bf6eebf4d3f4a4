package AlvaTia;

/**
 * Converts between strings of table symbols and packed bit sequences,
 * using the codes of a prefix code table.
 *
 */
public class BitCodec {

  private static PrefixCodeTable table;

  static {
    PrefixCodeTable.initialize();
    BitCodec.table = new PrefixCodeTable();
  }


  /**
   * Packs the bit codes of the given symbols into bytes.
   *
   * @param tokens The symbols to pack; characters not in the table are skipped.
   *
   * @return The packed bytes.
   */
  public static byte[] decodeBits(String tokens) {

    ByteArrayBuilder byteBuf = new ByteArrayBuilder(); 

    byte b = 0;
    int c = 0;
    for (int i = 0; i < tokens.length(); i++) {
       int token = PrefixCodeTable.symbols.indexOf(Character.valueOf(tokens.charAt(i)));
       if (token < 0) {
          continue;
       }
       
       byte[] tokenBits = ((byte[])PrefixCodeTable.codes.get(token));

       // Add the token to the byte buffer, bit by bit.
       for (int n = 0; n < tokenBits.length; n++) {
          if (tokenBits[n] == 1) {
             b |= 1 << (7 - c);
          }

          c++;

          if (c == 8) {
             byteBuf.appendByte(b);
             b = 0;
             c = 0;
          }
       }
    }

    // Pad the final byte with 1's if there are any remaining bits in
    // the buffer.
    if (c != 0) {
       for (int i = c; i < 8; i++) {
          b |= 1 << (7 - i);
       }

       byteBuf.appendByte(b);
    }

    return byteBuf.toByteArray();
  }

  /**
   * Turns packed bits back into the symbols of the code table.
   *
   * @param input  The packed bits.
   *
   * @return The decoded symbols.
   */
  public static String encodeBits(byte[] input) {

    StringBuffer result = new StringBuffer();
    ByteArrayBuilder currentWord = new ByteArrayBuilder(); 

    boolean bitSet = false;
    // For each byte in the input array
    for (int n = 0; n < input.length; n++) {
      // We need to loop on the 8 bits in the byte. 
      for (int j = 0; j < 8; j++) {
        int b = input[n] & (1 << (7 - j));

        bitSet = (b > 0);

        if (bitSet) {
          currentWord.appendInt(1);
        } else {
          currentWord.appendInt(0);
        }

        // Start a new code once the collected bits matched a symbol.
        if (table.appendSymbol(currentWord.toByteArray(), result)) {
          currentWord = new ByteArrayBuilder();
        } 
      }
    }

    return result.toString();
  }
}
