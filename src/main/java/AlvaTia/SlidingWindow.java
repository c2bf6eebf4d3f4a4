/*
 * Circular byte buffer of the kind LZ77-style decoders use. Single bytes come in through
 * writeByte, back-references through copyMatch, raw input through fillFrom, and copyTo drains the
 * oldest pending bytes. Positions wrap with a bit mask, so the size must be a power of two.
 * writePos is the next write index, and bytesFilled counts bytes written but not yet drained.
 */
package AlvaTia;

public class SlidingWindow
{
   private int windowSize = 0;
   /**
    * The mask acts as modulo only for power-of-two sizes, e.g. size 8 gives mask 7, so position 8
    * wraps to 0.
    */
   private int windowMask = 0;
   private byte[] window = null;
   private int bytesFilled = 0;
   private int writePos = 0;
   
   public SlidingWindow(int windowSize)
   {
      this.windowSize = windowSize;
      this.windowMask = windowSize - 1;
      this.window = new byte[windowSize];
   }
   
   public void writeByte(int b) 
   {
      this.bytesFilled++;
      this.window[this.writePos++] = (byte) b;
      this.writePos &= this.windowMask;
   }
   
   /**
    * Copies one byte at a time and wraps both positions, so when distance is less than len, bytes
    * written earlier in the same copy are read again.
    */
   private void copyLoop(int readPos, int len, int distance)
   {
      for (int k = 0; k < len; k++) 
      {
         this.window[this.writePos++] = this.window[readPos++];
         this.writePos &= this.windowMask;
         readPos &= this.windowMask;
      }
   }
   
   public void copyMatch(int len, int distance)
   {
      this.bytesFilled += len;
      // Subtraction binds tighter than &, so with size 8, writePos 2 and distance 3, readPos is -1
      // & 7 = 7.
      int readPos = this.writePos - distance & this.windowMask;
      int borderDistance = this.windowSize - len;
      
      // The fast path is taken only when neither the source nor the destination range crosses the
      // end of the array, so writePos needs no masking afterwards. Overlapping ranges copy forward
      // byte by byte, so distance 1 with len 4 repeats one byte four times.
      if (readPos <= borderDistance && this.writePos < borderDistance)
      {
         if (len <= distance) 
         {
            System.arraycopy(this.window, readPos, this.window, this.writePos, len);
            this.writePos += len;
         }
         else 
         {
            for (int k = 0; k < len; k++)
               this.window[this.writePos++] = this.window[readPos + k];
         }
      }
      else
      {
         this.copyLoop(readPos, len, distance);
      }
   }
   
   /**
    * The request is clamped to the window's free space and to the bytes available from the source.
    * When the write would pass the array end, the tail is filled first, and the head is read only
    * if the tail read was complete. Returns the number of bytes actually read.
    */
   public int fillFrom(ByteSource source, int bytesNeeded) throws AuthException, java.io.IOException
   {
      if (this.windowSize - this.bytesFilled < bytesNeeded)
         bytesNeeded = this.windowSize - this.bytesFilled;
      
      if (source.available() < bytesNeeded)
         bytesNeeded = source.available();
      
      int bytesRead = 0;
      int available = this.windowSize - this.writePos;
	   
      if (bytesNeeded > available)
      {
         bytesRead = source.read(this.window, this.writePos, available);
         
         if (bytesRead == available)
            bytesRead += source.read(this.window, 0, bytesNeeded - available);
      }
      else
      {
         bytesRead = source.read(this.window, this.writePos, bytesNeeded);
      }
      
      this.writePos = this.writePos + bytesRead & this.windowMask;
      this.bytesFilled += bytesRead;
      
      return bytesRead;
   }
   
   public int getFreeSpace()
   {
      return this.windowSize - this.bytesFilled;
   }
   
   public int getBytesFilled()
   {
      return this.bytesFilled;
   }
   
   /**
    * Copies the oldest min(count, bytesFilled) pending bytes, with start marking the end of that
    * region. When the region wraps, the tail of the array is copied first. For example, with size
    * 8, writePos 2, bytesFilled 5 and count 3, start is 0 and slice is 3, so window[5..7] is
    * copied.
    */
   public int copyTo(byte[] dest, int offset, int count) throws AuthException
   {
      int start = this.writePos;
      int remaining = count;
      
      if (remaining > this.bytesFilled)
      {
         remaining = this.bytesFilled;
      }
      else
      {
         start = this.writePos - this.bytesFilled + remaining & this.windowMask;
      }
            
      int copied = remaining;
      int slice = remaining - start;
      
      if (slice > 0)
      {
         System.arraycopy(this.window, this.windowSize - slice, dest, offset, slice);
         offset += slice;
         remaining = start;
      }
      
      System.arraycopy(this.window, start - remaining, dest, offset, remaining);
      this.bytesFilled -= copied;
      
      if (this.bytesFilled < 0)
         throw new AuthException(199, "window not filled");
      
      return copied;
   }
}
