/*
 * Extends DecodingInputStream and registers itself as the provider's input once the base stream is
 * constructed. closeQuietly reads one more chunk and ignores any IOException from that read.
 */
package AlvaTia;

import java.io.IOException;
import java.io.InputStream;

public class QuietInputStreamReader extends DecodingInputStream {

	public QuietInputStreamReader(InputStream reader, CompressedDataReader provider, 
			int readChunkSize, int maxSize, boolean lockPointer) {
		super(reader, provider, readChunkSize, maxSize, lockPointer);
		
		provider.setInput(this);
	}
	
	public void closeQuietly() {
		
		try {
			
			readChunk();
			
		} catch (IOException e) {
			
			// swallow
			
		}
		
	}

}
