/*
 * Computes HMAC digests with javax.crypto.Mac for a named algorithm and an optional provider. A
 * key must be set with setKey before the first update. The first update initializes the Mac with
 * that key, and digest ends the run so that a new key may be set again.
 */
package AlvaTia;

import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class HmacDigest
extends AbstractDigest {
    private String algorithm;
    private Key key = null;
    private Mac mac = null;
    /**
     * True from the first update until digest or initMac; while it is true, setKey throws.
     */
    private boolean started;
    private String provider = "";

    public HmacDigest(String algorithm, String provider) throws CryptoException {
        this.algorithm = algorithm;
        this.started = false;
        // A blank provider leaves the empty string, which makes initMac use the lookup without a
        // provider.
        if (!NameUtil.isBlank(provider)) {
            this.provider = provider;
        }
        this.digestBits = HmacDigest.getDigestBits(algorithm);
        this.initMac();
    }

    @Override
    public void setKey(byte[] keyBytes) throws CryptoException {
        if (this.started) {
            throw new CryptoException("Cannot set key once hashing has begun.");
        }
        this.key = new SecretKeySpec(keyBytes, this.algorithm);
    }

    @Override
    public void initMac() throws CryptoException {
        try {
            if (this.provider.length() == 0) {
                this.mac = Mac.getInstance(this.algorithm);
            } else {
                this.mac = Mac.getInstance(this.algorithm, this.provider);
            }
        }
        catch (Exception exception) {
            // A failed lookup, for example an unknown algorithm or provider, is rethrown as a
            // CryptoException that keeps only the message.
            throw new CryptoException(exception.getMessage());
        }
        this.started = false;
    }

    /**
     * Clears the Mac's data but leaves started unchanged, so the next update does not init the Mac
     * again.
     */
    public void reset() {
        this.mac.reset();
    }

    @Override
    protected void update(byte[] data, int offset, int length) throws CryptoException {
        if (!this.started) {
            this.started = true;
            try {
                // The Mac is initialized lazily here with the key last given to setKey.
                this.mac.init(this.key);
            }
            catch (Exception exception) {
                throw new CryptoException(exception.getMessage());
            }
        }
        this.mac.update(data, offset, length);
    }

    @Override
    protected byte[] digest() throws CryptoException {
        this.started = false;
        return this.mac.doFinal();
    }

    /**
     * Matches on a case-sensitive suffix: "hmacsha256" gives 256, but "HmacSHA256" does not end in
     * "sha256" and gives -1, as do unknown or blank names.
     */
    private static int getDigestBits(String algorithm) {
        if (NameUtil.isBlank(algorithm)) {
            return -1;
        }
        if (algorithm.endsWith("sha1")) {
            return 160;
        }
        if (algorithm.endsWith("sha256")) {
            return 256;
        }
        if (algorithm.endsWith("sha224")) {
            return 224;
        }
        if (algorithm.endsWith("sha384")) {
            return 384;
        }
        if (algorithm.endsWith("sha512")) {
            return 512;
        }
        if (algorithm.endsWith("md5")) {
            return 128;
        }
        return -1;
    }
}
