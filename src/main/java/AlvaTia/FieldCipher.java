package AlvaTia;

import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the bytes of a field written as encrypted binary (subtype 6). The result has the
 * length of the input, so the bytes can be replaced where they lie: AES in counter mode, keyed by
 * the SHA-256 of the data key, with a fixed counter start so that equal values encrypt equally.
 */
final class FieldCipher {
    private FieldCipher() {
    }

    static byte[] encrypt(byte[] key, byte[] data, int offset, int length) {
        try {
            byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data, offset, length);
        } catch (Exception e) {
            throw ErrorFactory2.create(ErrorMessages.newErrorWithCause(e, "Failed to encrypt the field value: {0}", StringUtils.getMessage(e)));
        }
    }
}
