/*
 * Builds an outgoing message in a byte array that grows exactly as far as each write needs. size
 * and writePos advance together. A first-in-chain buffer reserves four leading bytes, which
 * writeHeader later overwrites with a type byte and the buffer length. getPayloadLength subtracts
 * that reserved prefix.
 */
package AlvaTia;

public class MessageBuffer {

  protected static Logger logger = null;

  protected byte[] buffer = Defaults.EMPTY_BYTES;
  protected int size = 0;
  protected int writePos = 0;

  static {
    try {
      // If creating the logger throws, the exception is swallowed and logger stays null.
      logger = CipherFactory2.create();
    }
    catch (Exception exception) {}
  }

  public static int toUnsignedShort(byte b1, byte b2) {
    // Masking with 0xFF stops negative bytes from sign-extending: bytes 0x01 and 0xFF give 256 +
    // 255 = 511.
    int toUnpack = (b1 & 0xFF) << 8 | b2 & 0xFF;
    return toUnpack;
  }

  MessageBuffer(boolean firstInChain) {
    if (firstInChain) {
      this.writeBytes(new byte[] {0, 0, 0, 0});
    }
    else {
      this.buffer = Defaults.EMPTY_BYTES;
    }
  }

  public byte[] getBuffer() {
    return this.buffer;
  }

  public int getPayloadLength() {
    return this.size - 4;
  }

  public byte[] toByteArray() {
    if (this.size == this.buffer.length) {
      return this.buffer;
    }
    return NameUtil.copyRange(this.buffer, 0, this.size);
  }

  // Type byte 16 followed by the buffer length as three big-endian bytes.
  public void writeHeader() throws AuthException {
    // For a 300-byte buffer the header is 16, 0, 1, 44, since 300 = 1 * 256 + 44.
    byte[] numArray = new byte[] {16, 
    (byte)((this.buffer.length & 0xFF0000) >> 16), 
    (byte)((this.buffer.length & 0xFF00) >> 8), 
    (byte)(this.buffer.length & 0xFF)};
    for (int i = 0; i < numArray.length; ++i) {
      this.buffer[i] = numArray[i];
    }
  }

  protected void ensureCapacity(int length) {
    int upcast = 0;
    // upcast is the shortfall past the array's end. With size 4, length 4 and a 4-byte array,
    // upcast is 4 and the new array holds 8 bytes.
    upcast = this.size + length - this.buffer.length;
    if (upcast > 0) {
      byte[] temp = new byte[this.size + upcast];
      System.arraycopy(this.buffer, 0, temp, 0, this.size);
      this.buffer = temp;
    }
  }

  public void writeBytes(byte[] buffer) {
    this.writeBytes(buffer, 0, buffer.length);
  }

  public void writeBytes(byte[] buffer, int offset, int length) {
    this.ensureCapacity(length);
    System.arraycopy(buffer, offset, this.buffer, this.writePos, length);
    this.writePos += length;
    this.size += length;
  }

  public void writeCString(String value) {
    byte[] buffer = NameUtil.toBytes(value);
    this.ensureCapacity(buffer.length);
    this.writeBytes(buffer);
  }

  public void writePaddedString(String value, int size, String label) throws AuthException {
    if (value.length() > size) {
      throw new AuthException(202, label + " is too long.  Must be no larger than " + size + " characters.");
    }
    // Values are right-padded with spaces to exactly size characters, so "ab" with size 4 is
    // written as "ab  ".
    while (value.length() < size) {
      value = value + " ";
    }
    this.writeCString(value);
  }

  public void writeNumberField(long value, int size, String label) throws AuthException {
    String text = "" + value;
    if (text.length() > size) {
      throw new AuthException(202, label + " value is too large.");
    }
    // Values are left-padded with zeros, so 42 with size 5 becomes "00042". Text longer than size
    // throws code 202.
    while (text.length() < size) {
      text = "0" + text;
    }
    this.writeCString(text);
  }

  public void writeInt(int value) {
    // Only the low eight bits are written, so 300 is stored as 44.
    this.writeByte((byte)value);
  }

  public void writeByte(byte value) {
    this.ensureCapacity(1);
    this.buffer[this.writePos++] = value;
    ++this.size;
  }
}
