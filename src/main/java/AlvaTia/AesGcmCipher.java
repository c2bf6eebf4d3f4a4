/*
 * Configures an AES-GCM algorithm object and builds per-message encryptor and decryptor objects,
 * each holding its own CipherState driven through GcmUtil. Each transform expands the key schedule
 * into round keys at construction. On each call it initialises the GCM state with the key and IV
 * when needed, runs the data through GcmUtil.process and derives the authentication tag from that
 * same state. The encryptor keeps its computed tag in the state for getTag. The decryptor compares
 * a caller-supplied tag with the computed one and throws AuthException on a mismatch, before
 * returning any plaintext.
 */
package AlvaTia;

public class AesGcmCipher extends AesGcmBase {
  public AesGcmCipher()
    throws CryptoException
  {
    this.legalBlockSizes = new KeySizes[] { new KeySizes(128, 128, 0) };
    this.legalKeySizes = new KeySizes[] { new KeySizes(128, 256, 8) };
    this.legalNonceSizes = new KeySizes[] { new KeySizes(96, 128, 8) };
    // Default key size in bits; generateKey derives its byte count from this, so 256 gives a
    // 32-byte key.
    this.keySize = 256;
    this.blockSize = 128;
    this.feedbackSize = 128;

    // Tag length is given in bits: 96 bits means the transforms compute and expect a 12-byte tag.
    setTagSize(96);
  }

  @Override
  public void generateKey()
    throws CryptoException
  {
    byte[] key = CipherFactory2.randomBytes(this.keySize / 8);
    setKey(key);
  }

  @Override
  public void generateIv()
    throws CryptoException
  {
    // The IV is always 12 bytes (96 bits), whatever keySize is.
    byte[] iv = CipherFactory2.randomBytes(12);
    setIv(iv);
  }

  @Override
  public AeadCipher createEncryptor(byte[] keySchedule, byte[] key, byte[] iv)
    throws CryptoException
  {
    return new GcmEncryptor(keySchedule, key, iv, getTagSize(), this.feedbackSize);
  }

  @Override
  public AeadCipher createDecryptor(byte[] keySchedule, byte[] key, byte[] iv, byte[] tag)
    throws CryptoException
  {
    return new GcmDecryptor(keySchedule, key, iv, tag, getTagSize(), this.feedbackSize);
  }

  /**
   * Decrypting transform; the tag it checks comes from the constructor, reset or setTag, and must
   * be in place before transform is called.
   */
  class GcmDecryptor extends BaseGcmDecrypt
    implements AeadCipher
  {
    private CipherState state = new CipherState();
    private byte[] key = null;
    private byte[] iv = null;
    private byte[] tag = null;
    private int tagBits = 96;

    GcmDecryptor(byte[] keySchedule, byte[] key, byte[] iv, byte[] tag, int tagBits, int blockSizeInBits) throws CryptoException {
      super(key, 16, 16, 1, 1, blockSizeInBits);

      this.canTransformMultipleBlocks = true;
      this.canReuseTransform = true;
      this.isAuthenticated = true;

      // Filled by AesKeySchedule.expand below, which returns the round count stored alongside it.
      this.state.roundKeys = new int[64];

      this.key = key;
      this.iv = iv;
      this.tag = tag;
      this.tagBits = tagBits;

      this.state.rounds = AesKeySchedule.expand(keySchedule, 0, keySchedule.length, this.state.roundKeys, new int[64]);
    }

    @Override
    public void reset(byte[] key, byte[] iv, byte[] tag, int tagBits)
          throws CryptoException
        {
          // Only key, IV, tag and tag length are swapped; the round keys expanded from keySchedule
          // in the constructor stay as they were.
          this.key = key;
          this.iv = iv;
          this.tag = tag;
          this.tagBits = tagBits;
        }

    @Override
    protected void processBuffer()
      throws Exception
    {
      this.buffer = processAll(this.buffer);
    }

    protected byte[] processAll(byte[] data) throws Exception
    {
      // The state is initialised from key and IV unless its phase is already 2, in which case
      // processing continues from the existing state.
      if (this.state.phase != 2)
      {
        GcmUtil.init(this.state);

        GcmUtil.setKey(this.state, this.key);

        GcmUtil.setIv(this.state, this.iv);
      }

      byte[] output = new byte[data.length];

      // false selects the decrypt direction; the encryptor passes true.
      GcmUtil.process(this.state, data, output, false);

      return output;
    }

    protected byte[] decryptVerified(byte[] data, int offset,
        int length) throws Exception {
      if (offset + length > data.length) {
        throw new Exception(
            "Offset and length combination goes beyond bounds of array.");
      }

      // An empty tag is accepted only when tagBits is 0.
      if ((this.tag.length <= 0) && (this.tagBits != 0)) {
        throw new AuthException("Tag must be specified.");
      }

      String errorMessage = "Failed to decrypt: invalid cipher/tag.";

      // Length check before any processing: with tagBits 96 the tag must be exactly 12 bytes.
      if (this.tagBits / 8 != this.tag.length) {
        throw new AuthException(2001, errorMessage);
      }

      // Copies the requested range so processAll sees exactly length bytes; offset 4 and length 10
      // of a 20-byte array give a 10-byte input.
      byte[] input = new byte[length];
      System.arraycopy(data, offset, input, 0, length);

      byte[] output = processAll(input);

      byte[] computedTag = new byte[this.tag.length];
      GcmUtil.computeTag(this.state, computedTag);

      // Differences are ORed together across every byte, so the loop does not stop at the first
      // mismatch; any nonzero bit means the tags differ and no plaintext is returned.
      int diff = 0;
      for (int i = 0; i < this.tag.length; i++) {
        diff |= computedTag[i] ^ this.tag[i];
      }
      if (diff != 0) {
        throw new AuthException(2001, errorMessage);
      }

      return output;
    }

    @Override
    public byte[] transform(byte[] data, int offset, int length)
      throws Exception
    {
      return decryptVerified(data, offset, length);
    }

    @Override
    public byte[] getTag() {
      return this.tag;
    }

    @Override
    public void setTag(byte[] tag)
    {
      this.tag = tag;
    }
  }

  class GcmEncryptor extends BaseGcmEncrypt
    implements AeadCipher
  {
    private CipherState state = new CipherState();
    private byte[] key = null;
    private byte[] iv = null;
    private int tagBits = 96;

    GcmEncryptor(byte[] keySchedule, byte[] key, byte[] iv, int tagBits, int blockSizeInBits) throws CryptoException {
      super(key, 16, 16, 1, 1, blockSizeInBits);

      this.canTransformMultipleBlocks = true;
      this.canReuseTransform = true;
      this.isAuthenticated = true;

      this.state.roundKeys = new int[64];

      this.key = key;
      this.iv = iv;
      this.tagBits = tagBits;

      this.state.rounds = AesKeySchedule.expand(keySchedule, 0, keySchedule.length, this.state.roundKeys, new int[64]);
    }

    @Override
    protected void processBuffer()
      throws Exception
    {
      this.buffer = processAll(this.buffer);
    }

    protected byte[] processAll(byte[] data) throws Exception {
      if (this.state.phase != 2)
      {
        GcmUtil.init(this.state);

        GcmUtil.setKey(this.state, this.key);

        GcmUtil.setIv(this.state, this.iv);
      }

      byte[] output = new byte[data.length];

      GcmUtil.process(this.state, data, output, true);

      return output;
    }

    /**
     * Encrypts one range and stores its tag in the state, where getTag reads it; the tag has
     * tagBits / 8 bytes, e.g. 12 for 96.
     */
    protected byte[] encryptRange(byte[] data, int offset, int length) throws Exception {
      if (offset + length > data.length) {
        throw new Exception(
            "Offset and length combination goes beyond bounds of array.");
      }

      byte[] output = new byte[length];

      byte[] input = new byte[length];
      System.arraycopy(data, offset, input, 0, length);

      output = processAll(input);

      byte[] tag = new byte[this.tagBits / 8];
      GcmUtil.computeTag(this.state, tag);

      this.state.tag = tag;

      return output;
    }

    @Override
    public byte[] transform(byte[] data, int offset, int length)
      throws Exception
    {
      return encryptRange(data, offset, length);
    }

    @Override
    public byte[] getTag() {
      return this.state.tag;
    }

    @Override
    public void setTag(byte[] tag)
    {
    }
  }
}
