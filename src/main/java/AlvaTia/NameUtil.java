package AlvaTia;

import java.util.ArrayList;

/**
 * Text helpers of the Kerberos and crypto code.
 */
class NameUtil {

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Splits on a separator string; a null text gives no parts. */
    static String[] split(String s, String separator, boolean trim, boolean keepEmpty) {
        ArrayList<String> parts = new ArrayList<String>();
        if (s != null) {
            for (String part : StringUtils.split(s, separator)) {
                if (trim) {
                    part = part.trim();
                }
                if (keepEmpty || part.length() > 0) {
                    parts.add(part);
                }
            }
        }
        return parts.toArray(new String[0]);
    }

    /** A copy of the bytes; null stays null. */
    static byte[] copyOf(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }

    /** The MD5 digest of the text's UTF-8 bytes. */
    static byte[] hash(String text) {
        try {
            return java.security.MessageDigest.getInstance("MD5").digest(StringUtils.toBytes(text));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes, followed by zeros up to the given length when they are shorter. */
    static byte[] pad(int length, byte[] bytes) {
        return bytes.length >= length ? bytes : java.util.Arrays.copyOf(bytes, length);
    }
}
