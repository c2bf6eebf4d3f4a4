/*
 * Derives a key from a password and salt with PBKDF2 or PBKDF1, chosen by kdfMode. The password
 * and salt setters append to buffers, so repeated calls concatenate. deriveKey validates the
 * settings, clears the key buffer and fills it. getKey returns the key, first rebuilding the
 * buffer through KeyCopier when dirty is set. reset clears password, salt and key.
 */
package AlvaTia;

public class PasswordKeyDerivation extends Defaults {

	public PasswordKeyDerivation(Object attachedsettings, Object arguments) {
		super(arguments);

		if (attachedsettings instanceof KeyProvider) {
			provider = (KeyProvider) attachedsettings;
		}

		// Defaults: hash code 0 (HMACSHA1), 10000 iterations, a 1024-bit key, PBKDF2 mode and no
		// empty password allowed.
		hashAlgorithm = 0;
		iterations = 10000;
		keyLength = 1024;
		kdfMode = 1;
		allowEmptyPassword = false;

		reset();
	}

	public void setHashAlgorithm(int hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public void setKdfMode(int kdfMode) {
		this.kdfMode = kdfMode;
	}

	public void setIterations(int iters) {
		iterations = iters;
	}

	public void setKeyLength(int length) {
		keyLength = length;
	}

	public void setPassword(byte[] pw) {
		// Appends rather than replaces; call reset to start a new password.
		password.append(pw);
	}

	public void setSalt(byte[] s) {
		salt.append(s);
	}

	public byte[] getKey() {
		if (dirty) {
			// The key bytes are copied aside, the buffer is cleared, and KeyCopier then refills it
			// from the copy.
			AadBuilder keycopy = new AadBuilder();
			keycopy.setRange(key.getBytes(), key.length());
			key.clear();
			KeyCopier.copyBytes(keycopy.getBytes(), keycopy.length(), key);
		}
		return key.getBytes();
	}

	public void setDirty(boolean d) {
		dirty = d;
	}

	public boolean isAllowEmptyPassword() {
		return allowEmptyPassword;
	}

	public void setAllowEmptyPassword(boolean allowEmptyPassword) {
		this.allowEmptyPassword = allowEmptyPassword;
	}

	public void deriveKey() {
		validateParams();
		key.clear();
		try {
			// Key length is in bits and the derivers take bytes, so 1024 bits asks for 128 bytes.
			if (kdfMode == 1) {
				//pkcs5 v2
				key.append(Pbkdf2.derive(hashAlgorithmName(hashAlgorithm), password.getBytes(), salt.getBytes(), iterations, keyLength / 8));
			} else {
				// Every mode other than 1 reaches this branch, and it is refused when the FIPS
				// flag is on.
				if (Defaults.fipsEnabled) {
					throw new ComponentException("FIPS does not support this algorithm.");
				}

				//pkcs5 v1
				key.append(Pbkdf1.derive(iterations, hashAlgorithmName(hashAlgorithm), password.toBytes(), salt.getBytes(), keyLength / 8, false));
			}
		} catch (CryptoException error) {
			throw new ComponentException(117, error.getMessage());
		}
	}

	@Override
	protected String resolveProperty(ConfigItem property) throws ComponentException {
		if (property.isNamed("AllowEmptyPassword")) {
			// An empty value reads the current flag back as text; any other value sets the flag
			// and returns an empty string.
			if (property.isEmptyValue()) {
				return "" + isAllowEmptyPassword();
			} else {
				setAllowEmptyPassword(property.getBooleanValue());
				return "";
			}
		}

		return super.resolveProperty(property);
	}

	protected void reset() throws ComponentException {
		password.clear();
		salt.clear();
		key.clear();
		dirty = false;
	}

	private void validateParams() {
		// Checks run in order, so the first failing rule sets the code: 116 for no password, 108
		// for a bad length, 118 for a bad hash.
		if (!allowEmptyPassword && password.length() <= 0) {
			throw new ComponentException(116, "No password specified.");
		}

		if ((keyLength % 8) != 0 || keyLength < 1) {
			throw new ComponentException(108, "Invalid key length, the value must be divisible by 8.");
		}

		if (kdfMode == 0) {
			if (hashAlgorithm != 7 && hashAlgorithm != 8 && hashAlgorithm != 9) {
				throw new ComponentException(118, "Invalid hash algorithm for PBKDF1.");
			}

			// PBKDF1 output cannot exceed one digest: 128 bits for MD5 and MD2, 160 for SHA1, so
			// 160 passes with SHA1 but fails with MD5.
			if ((hashAlgorithm == 8 || hashAlgorithm == 9) && keyLength > 128) {
				throw new ComponentException(108, "Invalid key length, the maximum value is 128.");
			} else {
				if (hashAlgorithm == 7 && keyLength > 160) {
					throw new ComponentException(108, "Invalid key length, the maximum value is 160.");
				}
			}
		} else if (kdfMode == 1) {
			if (hashAlgorithm == 7 || hashAlgorithm == 8 || hashAlgorithm == 9) {
				throw new ComponentException(118, "Invalid hash algorithm for PBKDF2.");
			}
		}
	}

	private String hashAlgorithmName(int type) {
		String algorithm = "";
		// Codes 0 to 6 name the HMAC variants used by PBKDF2 and 7 to 9 the plain digests used by
		// PBKDF1; any other code gives an empty name.
		switch (type) {
			case 0: {
				algorithm = "HMACSHA1";
				break;
			}

			case 1: {
				algorithm = "HMACSHA224";
				break;
			}

			case 2: {
				algorithm = "HMACSHA256";
				break;
			}

			case 3: {
				algorithm = "HMACSHA384";
				break;
			}

			case 4: {
				algorithm = "HMACSHA512";
				break;
			}

			case 5: {
				algorithm = "HMACMD5";
				break;
			}

			case 6: {
				algorithm = "HMACRIPEMD160";
				break;
			}

			case 7: {
				algorithm = "SHA1";
				break;
			}

			case 8: {
				algorithm = "MD5";
				break;
			}

			case 9: {
				algorithm = "MD2";
				break;
			}
		}

		return algorithm;
	}

	private AadBuilder password = new AadBuilder();
	private AadBuilder salt = new AadBuilder();
	private AadBuilder key = new AadBuilder();
	private int hashAlgorithm;
	private int iterations;
	private int keyLength;
	private int kdfMode;
	private boolean dirty;
	protected KeyProvider provider = null;
	private boolean allowEmptyPassword;
}
