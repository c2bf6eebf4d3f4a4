/*
 * Configures an RC4 cipher suite and builds RC4 encryptors and decryptors, refusing both unless
 * Defaults.allowRc4 is set.
 */
package AlvaTia;

public class Rc4CipherSuite extends SymmetricCipherSuite {
	public Rc4CipherSuite() {
		// The first bound depends on Defaults.useShortKeys: 8 when set, otherwise 112.
		this.keySizes = new KeySizeRange[] { new KeySizeRange(Defaults.useShortKeys ? 8 : 112, 2048, 8) };
		this.ivSizes = new KeySizeRange[] { new KeySizeRange(8, 2048, 8) };
		this.macKeyBits = 64;
		this.blockBits = 64;
		this.cipherKeyBits = 128;
		this.iterations = 1;
	}

	@Override
	public void initCipherKey() throws CryptoException {
		// cipherKeyBits / 8 gives 16 random bytes here, and the MAC key below gets 64 / 8 = 8.
		this.setCipherKey(CipherFactory2.randomBytes(this.cipherKeyBits / 8));
	}

	@Override
	public void initMacKey() throws CryptoException {
		this.setMacKey(CipherFactory2.randomBytes(this.macKeyBits / 8));
	}

	@Override
	public KeyStream createEncryptor(byte[] iv, byte[] params) throws CryptoException {
		// Checked on every call.
		if (!Defaults.allowRc4)
			throw new CryptoException("RC4 is deprecated.");
		return new Rc4Encryptor(iv, params, this.cipherOptions, this.iterations);
	}

	@Override
	public KeyStream createDecryptor(byte[] iv, byte[] params) throws CryptoException {
		if (!Defaults.allowRc4)
			throw new CryptoException("RC4 is deprecated.");
		return new Rc4Decryptor(iv, params, this.cipherOptions, this.iterations);
	}
}
