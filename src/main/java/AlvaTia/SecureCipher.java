/*
 * Envelope encryption. The body is encrypted under a fresh random 32-byte key, and that key is
 * encrypted under the caller's key with a fresh 16-byte IV. encrypt emits the IV, the wrapped key
 * and the body in that order. decrypt splits the data at fixed offsets, unwraps the key and then
 * decrypts the body.
 */
package AlvaTia;

public class SecureCipher{

	public byte[] encrypt(byte[] keyBytes, byte[] data) throws Exception {
		byte[] emptyXorKey = new byte[16];
		byte[] symmkey = randomBytes(32);
		byte[] iv1 = randomBytes(16);
		// Null or empty data gives an empty body, so the output is then just the IV followed by
		// the wrapped key.
		byte[] encryptedBody = encryptBlock(symmkey, emptyXorKey, data);

		return concat3(iv1, encryptBlock(keyBytes, iv1, symmkey), encryptedBody);
	}

	// layout: 16-byte IV, 32-byte encrypted key, encrypted body
	public byte[] decrypt(byte[] keyBytes, byte[] data) throws Exception {
		byte[] emptyXorKey = new byte[16];
		byte[] iv1 = slice(data, 0, 16);
		byte[] encryptedSymmKey = slice(data, 16, 32);
		// The body is everything after byte 48; input shorter than 48 bytes makes the length
		// negative, and the slice then throws NegativeArraySizeException.
		byte[] encryptedBody = slice(data, 48, data.length - 16 - 32);

		return decryptBlock(decryptBlock(keyBytes, iv1, encryptedSymmKey), emptyXorKey, encryptedBody);
	}

	private byte[] randomBytes(int size) {
		RandomBytes ran = new RandomBytes();
		ran.setLength(size);
		ran.generate();
		return ran.getBytes();
	}

	private byte[] concat3(byte[] iv, byte[] skey, byte[] body) {
		byte[] ret = new byte[iv.length + skey.length + body.length];
		System.arraycopy(iv, 0, ret, 0, iv.length);
		System.arraycopy(skey, 0, ret, iv.length, skey.length);
		System.arraycopy(body, 0, ret, iv.length + skey.length, body.length);
		return ret;
	}

	private byte[] slice(byte[] source, int head, int length) {
		byte[] ret = new byte[length];
		System.arraycopy(source, head, ret, 0, length);
		return ret;
	}

	private byte[] encryptBlock(byte[] keyBytes, byte[] xorKey, byte[] ptext)
			throws Exception {
		if (null == ptext || ptext.length <= 0) {
			return new byte[0];
		}
		CipherEngine cipher = newCipher();
		cipher.setKey(keyBytes);
		cipher.setIv(xorKey);
		cipher.update(ptext);
		cipher.initEncrypt();
		return cipher.doFinal();
	}

	private byte[] decryptBlock(byte[] keyBytes, byte[] xorKey, byte[] data)
			throws Exception {
		if (null == data || data.length <= 0) {
			return new byte[0];
		}
		CipherEngine cipher = newCipher();
		cipher.setKey(keyBytes);
		cipher.setIv(xorKey);
		cipher.update(data);
		cipher.initDecrypt();
		return cipher.doFinal();
	}

	/**
	 * Every encrypt and decrypt step uses a new engine with the same mode and padding settings, so
	 * the two directions stay matched.
	 */
	private CipherEngine newCipher() {
		CipherEngine cp = new CipherEngine();
		cp.setMode(2);
		cp.setPadding(3);
		return cp;
	}

}
