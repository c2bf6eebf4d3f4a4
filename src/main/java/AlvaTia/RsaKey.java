/*
 * Holds RSA key components as BigInteger fields and turns them into JCA keys through a KeyFactory.
 * Callers fill in the fields and then call buildKeys, which creates a public key, a private key,
 * or both, depending on which exponents are present. getKeySize reports the modulus bit length, or
 * 0 while no modulus is set.
 */
package AlvaTia;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

class RsaKey
extends AsymmetricKey {
    public BigInteger modulus = null;
    public BigInteger publicExponent = null;
    public BigInteger privateExponent = null;
    public BigInteger primeP = null;
    public BigInteger primeQ = null;
    public BigInteger primeExponentP = null;
    public BigInteger primeExponentQ = null;
    public BigInteger crtCoefficient = null;

    public RsaKey() {
        this.keyType = 1;
    }

    public void buildKeys(String provider) throws AuthException {
        // A modulus and at least one exponent are required before any key is built.
        if (this.modulus == null) {
            throw new AuthException(280, "RSA key data contained no modulus.");
        }
        if (this.publicExponent == null && this.privateExponent == null) {
            throw new AuthException(280, "RSA key data contained no public or private values.");
        }
        try {
            KeyFactory keyFactory = this.getKeyFactory("RSA", provider);
            // The public and private keys are built independently, so either one may be left
            // unset.
            if (this.publicExponent != null) {
                this.publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(this.modulus, this.publicExponent));
            }
            if (this.privateExponent != null) {
                // With both primes known, missing CRT values are derived
                if (this.publicExponent != null && this.primeP != null && this.primeQ != null) {
                    // Each prime exponent is d mod (p-1); for example, d=7 and p=5 give 7 mod 4 =
                    // 3.
                    if (this.primeExponentP == null) {
                        this.primeExponentP = this.privateExponent.mod(this.primeP.subtract(BigInteger.ONE));
                    }
                    if (this.primeExponentQ == null) {
                        this.primeExponentQ = this.privateExponent.mod(this.primeQ.subtract(BigInteger.ONE));
                    }
                    if (this.crtCoefficient == null) {
                        // The coefficient is q's inverse mod p; for example, q=3 and p=5 give 2,
                        // since 3*2 = 6 is 1 mod 5.
                        this.crtCoefficient = this.primeQ.modInverse(this.primeP);
                    }
                    this.privateKey = keyFactory.generatePrivate(new RSAPrivateCrtKeySpec(this.modulus, this.publicExponent, this.privateExponent, this.primeP, this.primeQ, this.primeExponentP, this.primeExponentQ, this.crtCoefficient));
                } else {
                    // Without the public exponent or both primes, a plain modulus-and-exponent
                    // private key is built instead.
                    this.privateKey = keyFactory.generatePrivate(new RSAPrivateKeySpec(this.modulus, this.privateExponent));
                }
            }
        }
        catch (Exception exception) {
            // Every failure becomes the same AuthException 280, and the underlying cause is
            // dropped.
            throw new AuthException(280, "Could not validate RSA key data.");
        }
    }

    @Override
    public int getKeySize() {
        return this.modulus != null ? this.modulus.bitLength() : 0;
    }
}
