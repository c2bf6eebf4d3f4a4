/*
 * Word-oriented helper on BaseHasher. update overwrites a caller's array with bytes taken from
 * successive nextWord values. updateBlocks packs input bytes into big-endian ints for
 * processWords.
 */
package AlvaTia;

public class BlockHasher extends BaseHasher {

	private byte[] buffer = new byte[4];

	private int bufferedCount = 0;

	// fills the input with leftover buffered bytes first, then one word at a time
	public void update(byte[] input) {
		// Null or empty input returns without changing any state.
		if (input == null || input.length == 0) {
			return;
		}
		int bufferParsedCount = 0;
		int inParsedCount = 0;
		byte[] tmp = buffer;
		int len = 0;
		if (bufferedCount > 0) {
			len = (input.length - inParsedCount) < (4 - bufferedCount) ? (input.length - inParsedCount)
					: (4 - bufferedCount);
			System.arraycopy(buffer, bufferedCount, input, bufferParsedCount, len);
			bufferedCount += len;
			inParsedCount += len;
		}

		bufferParsedCount = 0;
		int tmpBufferedCount = 0;
		int temp = input.length - inParsedCount;
		// Each pass draws one word, writes it big-endian into the 4-byte buffer and copies up to
		// four of its bytes into input; 10 remaining bytes take three words, copying 4, 4 and 2
		// bytes.
		while (temp > 0) {
			writeIntBE(nextWord(), tmp, 0);
			len = temp > 4 ? 4 : temp;
			System.arraycopy(tmp, 0, input, inParsedCount, len);
			inParsedCount += len;
			tmpBufferedCount += len;
			temp = input.length - inParsedCount;
		}
		buffer = tmp;
		// Starting with nothing buffered, 10 new bytes leave bufferedCount at 2.
		bufferedCount += tmpBufferedCount;
		bufferedCount = bufferedCount % 4;
	}

	public void updateBlocks(byte[] input) {
		if (input == null || input.length == 0) {
			return;
		}

		// Zero-pads input to a multiple of four bytes; 5 bytes become 8 and give two ints.
		byte[] data = new byte[(input.length + 3) / 4 * 4];
		System.arraycopy(input, 0, data, 0, input.length);
		int[] ints = new int[(input.length + 3) / 4];
		int pos = 0;
		// write int into ints;
		for (int i = 0; i < ints.length; i++) {
			ints[i] |= readIntBE(data, pos);
			pos += 4;

		}
		processWords(ints);
	}

	private static void writeIntBE(int v, byte[] buf, int pos) {
		buf[pos] = (byte) (v >>> 24);
		buf[pos + 1] = (byte) (v >>> 16);
		buf[pos + 2] = (byte) (v >>> 8);
		buf[pos + 3] = (byte) v;
	}

	private static int readIntBE(byte[] buf, int pos) {
		return (buf[pos] << 24) | ((buf[pos + 1] & 0xFF) << 16) | ((buf[pos + 2] & 0xFF) << 8) | (buf[pos + 3] & 0xFF);
	}

}
