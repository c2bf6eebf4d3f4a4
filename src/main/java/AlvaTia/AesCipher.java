/*
 * Describes a block cipher with fixed block, IV and key sizes, and creates encoder and decoder
 * streams from a caller-supplied key and IV. initKey and initIv fill those with random bytes,
 * dividing the bit counts by 8: 64 bits gives 8 bytes each.
 */
package AlvaTia;

public class AesCipher
  extends AbstractCipher
{
  public AesCipher()
  {
    // Accepted key sizes run from 112 bits, or from 8 when Defaults.allowShortKeys is set, up to
    // 128 in steps of 8.
    keySizes = new SizeRange[] { new SizeRange(Defaults.allowShortKeys ? 8 : 112, 128, 8) };
    
    blockSizes = new SizeRange[] { new SizeRange(64, 64, 0) };
    ivBits = 64;
    blockBits = 64;
    keyBits = 64;
    mode = 1;
    padding = 1;
  }
  
  @Override
  public void initKey()
    throws CryptoException
  {
    setKey(CipherFactory2.randomBytes(keyBits / 8));
  }
  
  @Override
  public void initIv()
    throws CryptoException
  {
    setIv(CipherFactory2.randomBytes(ivBits / 8));
  }
  
  @Override
  public KeyStream newEncrypter(byte[] key, byte[] iv)
    throws CryptoException
  {
    return new KeyedBlockCodec(key, iv, mode, padding, blockBits);
  }
  
  @Override
  public KeyStream newDecrypter(byte[] key, byte[] iv)
    throws CryptoException
  {
    return new KeyedBlockDecoder(key, iv, mode, padding, blockBits);
  }
}
