package AlvaTia;

class DelimitedBuffer {
	
		private GrowableBuffer buffer;
		private int pos;
	
		public byte[] delimiter;
		public int maxSize;

		public DelimitedBuffer() {
			delimiter = ByteArrays.EMPTY;
			maxSize = 2048;
			buffer = new GrowableBuffer();
			pos = 0;
		}
		
		public boolean hasDelimiter() {
			return delimiter.length > 0;
		}
		
		public void append(byte[] bytes) {
			buffer.append(bytes);
		}

		public byte[] readToken(boolean[] found) {
			
			found[0] = false;
			
			if (buffer.size() - pos == 0) {
				if (pos > 0) {
					buffer.clear();
					pos = 0;
				}
				return null;
			}
			
			if (delimiter.length == 0) {
				byte[] bb = buffer.copyFrom(pos);
				buffer.clear();
				pos = 0;
				return bb;
			}
			
			int maxFramePos = pos + maxSize;
			
			if (maxFramePos > buffer.size())
			{
				
				// try to look for a delimiter within the size we know we have
				int delimPos = buffer.indexOf(delimiter, pos);

				// if we can't find a full frame delimiter, we have to wait for more
				// bytes. Release any bytes we already consumed out of the buffer, and return null.
				if (delimPos < 0)
				{
					if (pos > 0)
					{
						buffer.remove(0, pos);
						pos = 0;
					}
					return null;
				}

				// Since we *did* manage to find a delimiter, we must have a full frame.
				// We make a copy of the frame to return to the caller, then move the
				// position to be past that frame, and return it.
				found[0] = true;
				byte[] bb = NameUtil.copyOfRange(buffer.array(), pos, delimPos - pos);
				pos = delimPos + delimiter.length;
				return bb;
			}

			
			// Look for a delimiter within the maximum bytes we may match.
			// If we do not find it, then we know we will return a token the size of the max frame,
			// so we just go ahead and do that.
			int delimPos = buffer.indexOfWithin(delimiter, pos, maxFramePos);

			if (delimPos < 0)
			{
				byte[] bb = NameUtil.copyOfRange(buffer.array(), pos, maxSize);
				pos += maxSize;
				return bb;
			}

			// since we *did* find a delimiter match, return the frame, and move up the position.
			found[0] = true;
			byte[] bb = NameUtil.copyOfRange(buffer.array(), pos, delimPos - pos);
			pos = delimPos + delimiter.length;
			return bb;
		}
		
}
