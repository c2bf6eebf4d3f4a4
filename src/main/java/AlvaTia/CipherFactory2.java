package AlvaTia;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Makes the random-number generator of the crypto classes.
 */
class CipherFactory2 {
    /** The SecureRandom of the named algorithm, or the platform's default one when the name is null. */
    static SecureRandom createSecureRandom(String algorithm) throws NoSuchAlgorithmException {
        return algorithm == null ? new SecureRandom() : SecureRandom.getInstance(algorithm);
    }
}
