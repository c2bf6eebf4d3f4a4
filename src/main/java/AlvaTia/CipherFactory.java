/*
 * Chooses a symmetric cipher by case-insensitive name and applies comma-separated key=value
 * options. It then sets the key, an optional IV and feedback, input and output sizes, and builds
 * an encryptor or decryptor into transform. Options are parsed before the key is set, but some are
 * held in locals and applied later: the feedback size after the IV, and the XTS tweak and data
 * unit length once the transform exists. An unknown algorithm name throws CryptoException.
 */
package AlvaTia;

public class CipherFactory extends SymmetricCipher
{

    @Override
    public void initCipher(String xalg, byte[] xkey, byte[] xiv, boolean xencrypt,
            int xinputSize, int xoutputSize, String xoptions) throws CryptoException
    {
        // The caller's spelling is kept for the error message because xalg is lowercased; an
        // unsupported "Serpent" is reported as "Serpent", not "serpent".
        String requested = xalg;
        xalg = xalg.toLowerCase();
        if(xalg.equals("aes"))
        {
            algorithm = new AesKeySchedule();
        }
        else if(xalg.equals("3des") || xalg.equals("tripledes"))
        {
            algorithm = new TripleDesCipher();
        }
        else if(xalg.equals("des"))
        {
            algorithm = new DesCipher();
        }
        else if(xalg.equals("rc2"))
        {
            algorithm = new Rc2Cipher();
        }
        else if(xalg.equals("cast5") || xalg.equals("cast128"))
        {
            algorithm = new Cast5Cipher();
        }
        else if(xalg.equals("blowfish"))
        {
            algorithm = new BlowfishCipher();
        }
        else if(xalg.equals("twofish"))
        {
            algorithm = new TwofishCipher();
        }
        else if(xalg.equals("idea"))
        {
            algorithm = new IdeaCipher();
        }
        else if(xalg.equals("rc4") || xalg.equals("arcfour"))
        {
            algorithm = new Rc4Cipher();
        }
        else if(xalg.equals("tea"))
        {
            algorithm = new TeaCipher();
        }
        else if(xalg.equals("xtea") || xalg.equals("blocktea"))
        {
            algorithm = new XteaCipher();
        }
        else if(xalg.equals("xxtea") || xalg.equals("correctedblocktea"))
        {
            algorithm = new XxteaCipher();
        }        
        else if(xalg.equals("rijndael"))
        {
            algorithm = new RijndaelCipher();
        }
        else if(xalg.equals("aes-gcm"))
        {
            algorithm = new GcmUtil();
        }
        else if(xalg.equals("aes-ccm"))
        {
            algorithm = new AesCcmCipher();
        }
        else if(xalg.equals("aes-ocb"))
        {
            algorithm = new AesOcbCipher();
        }
        else if(xalg.equals("chacha20"))
        {
            algorithm = new ChaCha20Cipher();
        }
        else if(xalg.equals("chacha20-poly1305"))
        {
            algorithm = new ChaCha20Poly1305Cipher();
        }
        else if(xalg.equals("salsa20"))
        {
            algorithm = new Salsa20Cipher();
        }
        else
        {
            throw new CryptoException("Could not create symmetric algorithm: \"" + requested + "\" not supported.");
        }
        
        // Zero in these three locals means "not given"; only positive values are applied later.
        long xtsTWeak = 0L;
        int xtsSB = 0;
        int fbs = 0;
        if(xoptions.length() > 0)
        {
            // Each comma-separated entry is split on "=". "BlockSize=16,FeedbackSize=8" gives two
            // pairs, and an entry that does not split into exactly two parts is skipped silently.
            String ws[] = NameUtil.split(xoptions, ",");
            for(int i = 0; i < ws.length; ++i)
            {
                String props[] = NameUtil.split(ws[i], "=");
                if(props.length == 2)
                {
                    AadBuilder key = new AadBuilder();
                    AadBuilder val = new AadBuilder();
                    key.assign(props[0]);
                    val.assign(props[1]);
                    
                    // Keys not matched below are ignored. Algorithm-specific keys given to another
                    // algorithm are also ignored, such as TeaRounds when AES was chosen.
                    if(key.matches("AESXTSInitialTweak"))
                    {
                        xtsTWeak = val.toLong();
                    }
                    else if(key.matches("AESXTSDataUnitLength"))
                    {
                        xtsSB = val.toInt();
                    }
                    else if(key.matches("ChaChaInitialCounter"))
                    {
                        // The counter goes to whichever of the two ChaCha classes was chosen; each
                        // exposes its own setInitialCounter.
                        if(algorithm instanceof ChaCha20Cipher)
                        {
                            ((ChaCha20Cipher)algorithm).setInitialCounter(val.toLong());
                        }
                        else if(algorithm instanceof ChaCha20Poly1305Cipher)
                        {
                            ((ChaCha20Poly1305Cipher)algorithm).setInitialCounter(val.toLong());
                        }
                    }
                    else if(key.matches("ChaCha20Algorithm"))
                    {
                        if(algorithm instanceof ChaCha20Cipher)
                        {
                            ((ChaCha20Cipher)algorithm).setVariant(val.toInt());
                        }
                        else if(algorithm instanceof ChaCha20Poly1305Cipher)
                        {
                            ((ChaCha20Poly1305Cipher)algorithm).setVariant(val.toInt());
                        }
                    }
                    else if(key.matches("Salsa20Algorithm"))
                    {
                        if(algorithm instanceof Salsa20Cipher)
                        {
                            ((Salsa20Cipher)algorithm).setVariant(val.toInt());
                        }
                    }
                    else if(key.matches("SalsaRounds"))
                    {
                        if(algorithm instanceof Salsa20Cipher)
                        {
                            ((Salsa20Cipher)algorithm).setRounds(val.toInt());
                        }
                    }
                    else if(key.matches("TeaRounds"))
                    {
                        // TeaRounds reaches both TeaCipher and XteaCipher instances, each through
                        // its own setter.
                        if(algorithm instanceof TeaCipher)
                        {
                            ((TeaCipher)algorithm).setRounds(val.toInt());
                        }
                        else if(algorithm instanceof XteaCipher)
                        {
                            ((XteaCipher)algorithm).setRounds(val.toInt());
                        }
                    }
                    else if(key.matches("XTEAAlgorithm"))
                    {
                        if(algorithm instanceof XteaCipher)
                        {
                            ((XteaCipher)algorithm).setVariant(val.toInt());
                        }
                    }
                    else if(key.matches("BlockSize"))
                    {
                        // The block size is set immediately while parsing, before the key and IV
                        // are applied, unlike FeedbackSize, which waits.
                        algorithm.setBlockSize(val.toInt());
                    }
                    else if(key.matches("FeedbackSize"))
                    {
                        // Only stored here; it is applied after the key and IV are set.
                        fbs = val.toInt();
                    }
                }
            }
        }
        
        ((KeyedAlgorithm)algorithm).setKey(xkey);
        
        // An empty IV array leaves the algorithm's IV untouched; a null xiv would throw
        // NullPointerException when its length is read.
        if(xiv.length > 0)
        {
            ((KeyedAlgorithm)algorithm).setIV(xiv);
        }
        
        if(fbs > 0)
        {
            algorithm.setFeedbackSize(fbs);
        }
        

        // A non-positive input or output size keeps the algorithm's own value.
        if(xinputSize > 0)
        {
            algorithm.setInputSize(xinputSize);
        }
        

        if(xoutputSize > 0)
        {
            algorithm.setOutputSize(xoutputSize);
        }
        
        // The direction is recorded in encrypting and decides which transform is created.
        encrypting = xencrypt;
        if(encrypting)
        {
            transform = algorithm.createEncryptor();
        }
        else
        {
            transform = algorithm.createDecryptor();
        }
        
        // The XTS settings take effect only when the created transform is an XtsTransform; for any
        // other transform they are dropped.
        if(transform instanceof XtsTransform)
        {
            if(xtsTWeak > 0)
            {
                ((XtsTransform)transform).setInitialTweak(xtsTWeak);
            }
            
            if(xtsSB > 0)
            {
                ((XtsTransform)transform).setDataUnitLength(xtsSB);
            }
        }
    }
}
