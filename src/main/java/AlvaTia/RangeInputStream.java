package AlvaTia;

import java.io.IOException;
import java.io.InputStream;

/**
 * The type Range input stream.
 */
class RangeInputStream extends InputStream {
 /**
  * The Source.
  */
 ByteSource source;
 /**
  * The Position.
  */
 long position, 
  /**
   * The End.
   */
  end;

 /**
  * Instantiates a new Range input stream.
  *
  * @param source         the source
  * @param startPosition  the start position
  * @param contentLength  the content length
  */
 public RangeInputStream(ByteSource source, long startPosition, long contentLength)
 {
  this.source = source;
  this.position = startPosition;
  this.end = startPosition + contentLength;
 }

 @Override
 public int available()
 {
  return (int) (end - position);
 }

 @Override
 public int read() throws IOException
 {
  if (position == end) return -1;
  source.seek(position++);
  return source.readByte() & 0xFF;
 }

 @Override
 public int read(byte[] buffer, int offset, int length) throws IOException
 {
  if (length > end - position)
  {
   length = (int) (end - position);
   if (length == 0) return -1;
  }
  source.seek(position);
  int result = source.read(buffer, offset, length);
  if (result > 0) position += result;
  return result;
 }

 @Override
 public long skip(long n)
 {
  if (n < 0) return 0;
  if (n > end - position) n = end - position;
  position += n;
  return n;
 }
}
