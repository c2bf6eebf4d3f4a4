/*
 * Encrypts and decrypts JWE content with a content encryption key, using AES-GCM or the CBC-HMAC
 * scheme as the header in the CacheHolder state selects. The CacheHolder carries the parts:
 * columnCache the IV, typeCache the cipher text, indexCache the tag and tableCache the encrypted
 * key. Encryption optionally deflates the plain text, builds the additional authenticated data
 * from the header, then fills in the IV, cipher text and tag. Decryption checks that the parts are
 * present, verifies and decrypts, then inflates if the header names a compression.
 */
package AlvaTia;

class JweContentCipher extends BaseEntity {

    /**
     * Compression runs before encryption, so the cipher text and tag cover the compressed bytes;
     * any compression name other than DEF makes compress throw.
     */
    public void encrypt(byte[] cek, byte[] plainText, CacheHolder callback) {
        validateParams(cek, callback, true);

        String alg = callback.state.getCompression();
        if (!NameUtil.isNullOrEmpty(alg)) {
            plainText = this.compress(alg, plainText);
        }

        // The AAD is written from the header, so decryption must see the same header or the
        // rebuilt AAD no longer matches the tag.
        AadBuilder aad = new AadBuilder();
        applyHeader(callback.state, aad);

        // GCM uses a 96-bit IV, the CBC-HMAC variants a 128-bit one
        int ivLen = callback.state.isGcm() ? 12 : 16;
        // A caller-supplied IV is kept only if its length fits the mode; with none, a fresh random
        // IV of that length is written into columnCache, where it leaves with the result.
        if (callback.columnCache.length() > 0) {
            if (ivLen != callback.columnCache.length()) {
                throw new AuthException(117, "Invalid IV.");
            }
        } else {
            RandomBytes.fill(callback.columnCache, ivLen);
        }

        if (callback.state.isGcm()) {
            AesGcmCipher2 gcm = new AesGcmCipher2(this, this);
            gcm.setAlgorithm(6);
            gcm.setKey(cek);
            gcm.setIv(callback.columnCache.getBytes());
            gcm.setAad(aad.toByteArray());
            // The GCM tag is 128 bits, so indexCache receives 16 bytes next to the cipher text in
            // typeCache.
            gcm.setTagLength(128);
            gcm.setInput(plainText);
            gcm.encrypt();
            callback.typeCache.setBytes(gcm.getOutput());
            callback.indexCache.setBytes(gcm.getTag());
        } else if (callback.state.isCbcHmac()) {
            encryptCekAndTag(cek, plainText, aad, callback);
        } else {
            throw new AuthException(103, "Unsupported encryption algorithm.");
        }
    }

    /**
     * Expects the parts that encrypt produces; validateParams rejects missing ones before any
     * cipher work, and the header rebuilds the same AAD used on encryption.
     */
    public byte[] decrypt(byte[] cek, CacheHolder dto) {
        AadBuilder aad = new AadBuilder();
        this.validateParams(cek, dto, false);
        this.applyHeader(dto.state, aad);
        byte[] plainText;

        if (dto.state.isGcm()) {
            try {
                AesGcmCipher2 gcm = new AesGcmCipher2(this, this);
                gcm.setAlgorithm(6);
                gcm.setKey(cek);
                gcm.setIv(dto.columnCache.getBytes());
                gcm.setAad(aad.toByteArray());
                gcm.setTag(dto.indexCache.getBytes());
                gcm.setInput(dto.typeCache.getBytes());
                gcm.decrypt();
                plainText = gcm.getOutput();
            } catch (Exception e) {
                // Any failure from the GCM step is rewrapped as error 115 with the cause's
                // description.
                throw new AuthException(115, "Error decrypting: " + AuthException.describe(e));
            }
        } else {
            if (!dto.state.isCbcHmac()) {
                throw new AuthException(103, "Unsupported decryption algorithm.");
            }

            plainText = decryptCekAndTag(cek, dto.columnCache.getBytes(), dto.typeCache.getBytes(), aad, dto.indexCache.getBytes());
        }

        // Inflating happens only after the decryption step has succeeded.
        String alg = dto.state.getCompression();
        if (alg.length() > 0) {
            plainText = decompress(alg, plainText);
        }

        return plainText;
    }

    // The encrypted parts are only checked when decrypting; the key size is always checked.
    private void validateParams(byte[] key, CacheHolder callback, boolean encrypt) {
        // Only decryption checks that the parts exist: direct encryption must carry no encrypted
        // key, key agreement may omit it, and every other mode needs one.
        if (!encrypt) {
            if (callback.state.isDirect()) {
                if (callback.tableCache.length() > 0) {
                    throw new AuthException(101, "Error validating JWE parameters. The encrypted key should not be present when using direct encryption.");
                }
            } else if (!callback.state.isKeyAgreement()) {
                if (callback.tableCache.length() <= 0) {
                    throw new AuthException(101, "Error validating JWE parameters. The encrypted key is not present.");
                }
            }

            if (callback.columnCache.length() <= 0) {
                throw new AuthException(101, "Error validating JWE parameters. The IV is not present.");
            }

            if (callback.typeCache.length() <= 0) {
                throw new AuthException(101, "Error validating JWE parameters. The cipher text is not present.");
            }

            if (callback.indexCache.length() <= 0) {
                throw new AuthException(101, "Error validating JWE parameters. The authentication tag is not present.");
            }
        }

        // The CEK must match the header's key size exactly; a null key fails here too.
        if (key == null || callback.state.getKeySize() != key.length) {
            throw new AuthException(101, "Invalid Content Encryption Key (CEK). The size of the key is incorrect or missing.");
        }
    }

    private static void applyHeader(JweHeader header, AadBuilder aad) {
        header.writeTo(aad);
    }

    private static void encryptCekAndTag(byte[] key, byte[] plainText, AadBuilder aad, CacheHolder dto) {
        // The combined key is split in half: 32 bytes give a 16-byte MAC key and a 16-byte
        // encryption key, 48 give 24 and 24, 64 give 32 and 32.
        int keySize = key == null ? 0 : key.length;
        if (keySize != 32 && keySize != 48 && keySize != 64) {
            throw new AuthException(106, "Invalid key size.");
        } else {
            byte[] iv = dto.columnCache.getBytes();
            byte[] al = new byte[8];
            // AL is the AAD length in bits as 8 big-endian bytes; a 100-byte AAD gives 800, stored
            // as six zero bytes followed by 0x03 and 0x20.
            writeLongBigEndian(aad.size() * 8, al, 0);
            byte[] macKey = firstHalf(key);
            byte[] encKey = secondHalf(key);
            AesGcmCipher2 gcm = new AesGcmCipher2(null, new Object());
            gcm.setCipherMode(0);
            gcm.setAlgorithm(0);
            gcm.setIv(iv);
            gcm.setKey(encKey);
            gcm.setInput(plainText);
            gcm.encrypt();
            byte[] cipherText = gcm.getOutput();
            // The tag length is half the key length, so 16, 24 or 32 bytes, and it is stored with
            // that length.
            int tLen = keySize / 2;
            byte[] tag = aesCbcEncrypt(macKey, aad.toByteArray(), iv, cipherText, al, tLen);
            dto.indexCache.setBytes(tag, tLen);
            dto.typeCache.setBytes(cipherText);
        }
    }

    private static byte[] decryptCekAndTag(byte[] cek, byte[] iv, byte[] cipherText, AadBuilder aad, byte[] tag) {
        int keySize = cek == null ? 0 : cek.length;
        if (keySize != 32 && keySize != 48 && keySize != 64) {
            throw new AuthException(106, "Invalid key size.");
        } else {
            byte[] macKey = firstHalf(cek);
            byte[] encKey = secondHalf(cek);
            byte[] al = new byte[8];
            writeLongBigEndian(aad.size() * 8, al, 0);
            AesGcmCipher2 gcm = new AesGcmCipher2(null, new Object());
            gcm.setCipherMode(0);
            gcm.setAlgorithm(0);
            gcm.setIv(iv);
            gcm.setKey(encKey);
            gcm.setInput(cipherText);

            // Decryption, tag length and tag bytes all feed one flag, so every check runs before a
            // single error is thrown, whichever one failed.
            boolean isValid;
            try {
                gcm.decrypt();
                isValid = true;
            } catch (AuthException invalid) {
                isValid = false;
            }

            int tLen = keySize / 2;
            if (tag.length != tLen) {
                isValid = false;
            }

            byte[] expectedTag = aesCbcEncrypt(macKey, aad.toByteArray(), iv, cipherText, al, tLen);

            // every byte is compared so the check does not stop at the first mismatch
            for (int i = 0; i < tLen && i < tag.length; ++i) {
                if (expectedTag[i] != tag[i]) {
                    isValid = false;
                }
            }

            if (isValid) {
                return gcm.getOutput();
            } else {
                throw new AuthException(115, "Error decrypting: Invalid cipher or tag.");
            }
        }
    }

    /**
     * Both halves use length/2, so for the accepted even key sizes they split the key with no
     * overlap and nothing left over.
     */
    private static byte[] firstHalf(byte[] src) {
        byte[] dest = new byte[src.length / 2];
        System.arraycopy(src, 0, dest, 0, dest.length);
        return dest;
    }

    private static byte[] secondHalf(byte[] src) {
        byte[] dest = new byte[src.length / 2];
        System.arraycopy(src, src.length / 2, dest, 0, dest.length);
        return dest;
    }

    // Computes the authentication tag over AAD, IV, cipher text and AAD length.
    private static byte[] aesCbcEncrypt(byte[] key, byte[] aad, byte[] iv, byte[] cipherText, byte[] al, int tLen) {
        AesCbcCipher cbc = new AesCbcCipher(null, new Object());
        // The tag length picks one of three settings on the MAC object: 16 and 24 each have their
        // own, and any other length takes the third.
        if (tLen == 16) {
            cbc.setAlgorithm(13);
        } else if (tLen == 24) {
            cbc.setAlgorithm(14);
        } else {
            cbc.setAlgorithm(15);
        }

        cbc.setEncoded(false);
        cbc.setKey(key);
        // Data goes in the order AAD, IV, cipher text, AL, and only the final update returns the
        // result, so encryption and decryption must feed the same order.
        cbc.update(aad, false);
        cbc.update(iv, false);
        cbc.update(cipherText, false);
        return cbc.update(al, true);
    }

    private static byte[] compress(String alg, byte[] plainText) {
        if (!alg.equals("DEF")) {
            throw new AuthException(102, "Unsupported compression algorithm.");
        } else {
            DeflateCodec codec = new DeflateCodec(null, new Object());
            codec.setFormat(DeflateCodec.DEFAULT_FORMAT);
            codec.setInput(plainText);
            codec.compress();
            return codec.getOutput();
        }
    }

    private static byte[] decompress(String alg, byte[] cipherText) {
        if (!alg.equals("DEF")) {
            throw new AuthException(102, "Unsupported compression algorithm.");
        } else {
            try {
                DeflateCodec codec = new DeflateCodec(null, new Object());
                codec.setFormat(DeflateCodec.DEFAULT_FORMAT);
                codec.setInput(cipherText);
                codec.decompress();
                return codec.getOutput();
            } catch (AuthException exc) {
                // Decompression errors are rewrapped as error 102 with the cause's message.
                throw new AuthException(102, "Cannot decompress plain text: " + exc.getMessage());
            }
        }
    }

    private static void writeLongBigEndian(long value, byte[] array, int position) {
        // Writes from the last byte backwards, taking the low 8 bits each time, so array[position]
        // ends up as the most significant byte.
        for (int i = 7; i >= 0; --i) {
            array[position + i] = (byte) ((int) (value & 255L));
            value >>>= 8;
        }
    }
}
