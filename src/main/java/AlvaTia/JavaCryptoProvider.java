/*
 * Maps algorithm names to engine objects backed by the Java platform's cryptography, throwing
 * CryptoException for any name the provider does not support. Hash, keyed-hash, random and
 * symmetric lookups lower-case the name first and check it against the lists inherited from
 * CryptoProvider. The asymmetric lookup uses the name exactly as given. A null name fails with a
 * NullPointerException before any check.
 */
package AlvaTia;

class JavaCryptoProvider extends CryptoProvider
{
	public JavaCryptoProvider()
	{
	}

	@Override
	public String getName()
	{
		return "Acme Java Platform Crypto Provider";
	}

	@Override
	public AsymmetricAlgorithm createAsymmetricAlgorithm(String algorithm) throws CryptoException
	{
		// The name is matched case-sensitively here, and "ecdh" and "ecdsa" are accepted even when
		// the inherited list does not contain them.
		if (!getAsymmetricAlgorithms().contains(algorithm) && !algorithm.equals("ecdh") && !algorithm.equals("ecdsa"))
		{
			throw new CryptoException("Could not create asymmetric algorithm: \"" + algorithm + "\" not supported.");
		}
		return new AsymmetricEngine(algorithm, null);
	}

	@Override
	public HashAlgorithm createHashAlgorithm(String algorithm) throws CryptoException
	{
		String name = algorithm.toLowerCase();
		if (getHashAlgorithms().contains(name))
		{
			// The list is checked with the short form, and only then are the four SHA-2 names
			// given a hyphen for the engine. For example, "SHA256" becomes "sha256", passes the
			// check, and becomes "sha-256". Any other listed name passes through lower-cased.
			if ("sha224".equals(name))
			{
				name = "sha-224";
			}
			else if ("sha256".equals(name))
			{
				name = "sha-256";
			}
			else if ("sha384".equals(name))
			{
				name = "sha-384";
			}
			else if ("sha512".equals(name))
			{
				name = "sha-512";
			}
			return new DigestEngine(name, null);
		}
		throw new CryptoException("Could not create hash algorithm: \"" + algorithm + "\" not supported.");
	}

	@Override
	public KeyedHashAlgorithm createKeyedHashAlgorithm(String algorithm) throws CryptoException
	{
		String name = algorithm.toLowerCase();
		if (getKeyedHashAlgorithms().contains(name))
		{
			return new MacEngine(name, null);
		}
		throw new CryptoException("Could not create keyed hash algorithm: \"" + algorithm + "\" not supported.");
	}

	@Override
	public RandomGenerator createRandomGenerator(String algorithm) throws CryptoException
	{
		if (algorithm.toLowerCase().equals("rng"))
		{
			return new SecureRandomEngine();
		}
		throw new CryptoException("Could not create random number generator: \"" + algorithm + "\" not supported.");
	}

	@Override
	public SymmetricAlgorithm createSymmetricAlgorithm(String algorithm) throws CryptoException
	{
		String name = algorithm.toLowerCase();
		// Both GCM spellings skip the list check and get the dedicated GCM engine. Every other
		// name must appear in the inherited symmetric list.
		if (!name.equals("aes-gcm") && !name.equals("aesgcm"))
		{
			if (getSymmetricAlgorithms().contains(name))
			{
				return new CipherEngine(name, null);
			}
			throw new CryptoException("Could not create symmetric algorithm: \"" + algorithm + "\" not supported.");
		}
		return new GcmCipherEngine(name, null);
	}
}
