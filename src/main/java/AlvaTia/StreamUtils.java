/*
 * Helpers for splitting dotted names into parts, feeding a stream to a builder, and loading a
 * certificate store.
 */
package AlvaTia;

import java.io.IOException;
import java.io.InputStream;

class StreamUtils {
	public static void forEachPart(String text, StringList parts) {
		StringSplitter splitter = new StringSplitter();
		splitter.init(text, ".");
		splitter.setReturnDelimiters(false);
		while(splitter.hasNext()) {
			parts.add(splitter.next());
		}
	}
	
	/**
	 * Reads in 128 KiB chunks until read returns -1 and passes each filled length to the builder.
	 * The stream is left open, and I/O failures become AuthException code 113.
	 */
	public static void pump(InputStream input, AadBuilder builder) throws AuthException {
		int read = 0;
		byte[] buffer = new byte[131072];
		try {
			while((read = input.read(buffer)) > 0) {
				builder.update(buffer, read);
			}
		} catch(IOException e) {
			throw new AuthException(113, "An I/O exception has occurred: " + AuthException.describe(e));
		}
	}
	
	public static CertificateStore buildFromReader(CertificateWrapper certificate) {
		CertificateStore store = new CertificateStore();
		store.load(CertificateReader.read(certificate), true);
		return store;
	}
}
