/*
 * Produces an AES keystream by encrypting a 16-byte counter block and XORs it into data in place,
 * one block per counter value. The counter advances after every keystream block, so blocks must be
 * processed in order, and each call continues from where the previous one stopped.
 */
package AlvaTia;

import java.io.IOException;

class CtrStreamCipher
{
    BlockCipher cipher = null;
    KeyStream keyStream = null;
    byte[] counter = new byte[16];
    int blockSize = 16;

    public CtrStreamCipher(byte[] key) throws CryptoException
    {
        this.cipher = CipherFactory2.createCipher("aes");
        CipherFactory2.setMode(this.cipher, 2);
        this.keyStream = this.cipher.createTransform(key, new byte[this.blockSize]);

        // the counter starts at 1 in its first byte and is incremented from there
        for (int i = 1; i < this.counter.length; i++) {
            this.counter[i] = 0;
        }
        this.counter[0] = 1;
    }
    
    public int getBlockSize()
    {
        return blockSize;
    }

    private void incrementCounter()
    {
        // Treats the counter as little-endian: byte 0 is incremented and the carry moves on only
        // when a byte wraps to zero, so 0xFF at index 0 becomes 0 and index 1 goes up by one.
        for (int i = 0; i < this.counter.length; i++)
        {
            this.counter[i] = (byte)(this.counter[i] + 1 & 0xFF);
            if (this.counter[i] != 0)
            {
                break;
            }
        }
    }
    
    public byte[] nextKeystreamBlock() throws Exception
    {
        byte[] buffer = new byte[this.counter.length];
        // The block is made from the current counter before it is incremented, so the first block
        // comes from counter value 1.
        this.keyStream.transformBlock(this.counter, 0, 16, buffer, 0);
        incrementCounter();
        return buffer;
    }

    public void encryptBlocks(byte[] data, int offset, int size)throws IOException
    {
        // Only whole 16-byte blocks are accepted: 32 passes, while 20 is rejected before any data
        // changes.
        if (size % blockSize != 0)
        {
            throw new IOException("EncryptData: Block size mismatch.");
        }

        try
        {
            while (size > 0)
            {
                byte[] nextKeystreamBlock = nextKeystreamBlock();
                for (int i = 0; i < nextKeystreamBlock.length; i++)
                {
                    data[offset + i] ^= nextKeystreamBlock[i];
                }

                offset += this.blockSize;
                size -= this.blockSize;
            }
        }
        catch (Exception ex)
        {
            // Any failure while producing keystream becomes an IOException without its cause, and
            // bytes already XORed stay changed.
            throw new IOException("EncryptData: Unable to encrypt data.");
        }
    }
}
