/*
 * Adapts DigestEngine to the Digester interface. init creates the engine and must run before
 * update, finish or copy. Algorithm names are mapped to the names MessageDigest expects.
 * digestBytes holds the last digest computed by a final update until finish clears it.
 */
package AlvaTia;

import java.security.MessageDigest;

/**
 * Digester backed by a {@link DigestEngine}.
 */
public class MessageDigester implements Digester {
	protected DigestEngine hasher;
	protected byte[] digestBytes = new byte[0];
	/**
	 * Passed to DigestEngine as its second constructor argument in init, so setAlgorithm has to be
	 * called before init to take effect.
	 */
	private String algorithm = null;

	public MessageDigester() {

	}

	/**
	 * Sets the value passed to the digest engine together with the algorithm name.
	 * @param algorithmName
	 *            Value to pass to the digest engine
	 */
	public void setAlgorithm(String algorithmName) {
		this.algorithm = algorithmName;
	}

	@Override
	public void init(String algorithmName) throws CryptoException {
		this.hasher = new DigestEngine(toJavaName(algorithmName), algorithm);
		this.hasher.initialize();
	}

	@Override
	public void update(byte[] input, int offset, int length, boolean calledLast) throws CryptoException {
		// Only the final call computes and stores the digest. Earlier calls use the five-argument
		// update with null and 0.
		if (calledLast) {
			this.hasher.update(input, offset, length);
			this.digestBytes = this.hasher.computeDigest();
		} else {
			this.hasher.update(input, offset, length, null, 0);
		}
	}

	@Override
	public void finish() throws CryptoException {
		// After finish, getDigest returns an empty array until the next final update.
		this.hasher.reset();
		this.digestBytes = new byte[0];
	}

	@Override
	public byte[] getDigest() {
		return digestBytes;
	}

	@Override
	public Digester copy() throws AuthException {
		// Only the engine is cloned, so the copy starts with an empty digest and a null algorithm
		// value.
		MessageDigester result = new MessageDigester();
		try {
			result.hasher = (DigestEngine) this.hasher.clone();
			return result;
		} catch (Exception ex) {
			throw new AuthException(ex);
		}
	}

	/**
	 * @param algorithmName
	 *            Algorithm name to check
	 * @return {@code true} if the name is supported
	 */
	public static boolean isSupported(String algorithmName) {
		// Uses the same name mapping as init, and any exception from MessageDigest.getInstance
		// counts as unsupported.
		algorithmName = toJavaName(algorithmName);

		try {
			MessageDigest.getInstance(algorithmName);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private static String toJavaName(String algorithmName) {
		// For example, "sha3_256" becomes "sha3-256" and "sha512/224" becomes "sha-512/224", while
		// unlisted names pass through unchanged. A null name makes the switch throw
		// NullPointerException.
		switch (algorithmName) {
		case "sha224":
			return "sha-224";
		case "sha256":
			return "sha-256";
		case "sha384":
			return "sha-384";
		case "sha512":
			return "sha-512";
		case "sha512/224":
			return "sha-512/224";
		case "sha512/256":
			return "sha-512/256";
		case "sha3_224":
			return "sha3-224";
		case "sha3_256":
			return "sha3-256";
		case "sha3_384":
			return "sha3-384";
		case "sha3_512":
			return "sha3-512";
		default:
			return algorithmName;
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
}
