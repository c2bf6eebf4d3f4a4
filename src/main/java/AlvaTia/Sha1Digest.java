/*
 * Computes a 160-bit SHA-1 hash, taking input as 64-byte blocks and keeping a 64-bit bit count for
 * the final padding. update fills buf and calls processBlock on each full block, and digest pads
 * the remaining bytes and turns the five chaining words in H into 20 big-endian bytes. Both calls
 * throw AuthException 702 while Defaults.sha1Enabled is false. Call reset to start a new message.
 */
package AlvaTia;

public class Sha1Digest extends AbstractDigest {

    private static final int[] K = { 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6 };

    private int[] H = new int[20];

    private int bufOff = 0;
    private byte[] buf = new byte[64]; // 512 bits (the basic block).

    /**
     * The 64-bit count of input bits is split into two ints, with counterLow holding the low 32
     * bits as an unsigned value.
     */
    private int counterHigh = 0; // 64-bit bit counter.
    private int counterLow = 0;

    private boolean isFinished = false;

    private int[] w = new int[80];

    public Sha1Digest() {
        super.hashSizeBits = 160;
        reset();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Sha1Digest o = new Sha1Digest();
        for (int i = 0; i < 20; i++) {
            o.H[i] = this.H[i];
        }
        o.bufOff = bufOff;
        for (int i = 0; i < this.buf.length; i++) {
            o.buf[i] = this.buf[i];
        }
        o.counterHigh = this.counterHigh;
        o.counterLow = this.counterLow;
        o.isFinished = this.isFinished;
        for (int i = 0; i < w.length; i++) {
            o.w[i] = w[i];
        }
        return o;
    }

    @Override
    public void reset() {
        counterLow = counterHigh = 0;
        bufOff = 0;

        // initial hash value.
        H[0] = 0x67452301;
        H[1] = 0xefcdab89;
        H[2] = 0x98badcfe;
        H[3] = 0x10325476;
        H[4] = 0xc3d2e1f0;

        isFinished = false;

    }

    @Override
    protected byte[] digest() {

        // This guard is repeated in update, so a disabled setting blocks both feeding data and
        // reading a result.
        if (!Defaults.sha1Enabled) {
            throw new AuthException(702, "SHA1 is deprecated.");
        }

        // pad and process the final block.
        if (!isFinished) {
            padMessage();

            // reset.
            for (int i = 0; i < 64; i++)
                buf[i] = 0x00;
            counterLow = counterHigh = 0;

            isFinished = true;
        }

        hashValue = new byte[20];

        for (int i = 0; i < 20; i++) {
            // i >>> 2 picks the word and the shift picks the byte, most significant first. For
            // example, i = 5 reads H[1] shifted right by 16, which is its second-highest byte.
            hashValue[i] = (byte) (H[i >>> 2] >>> (8 * (3 - (i & 3))));
        }

        return hashValue;

    }

    @Override
    protected void update(byte[] buffer, int off, int limit) {

        if (!Defaults.sha1Enabled) {
            throw new AuthException(702, "SHA1 is deprecated.");
        }

        int count;

        if (buffer == null) {
            throw new NullArgumentException("data");
        }

        while (limit > 0) {

            // Copies only as many bytes as fit in the current block. With an empty buffer and 100
            // input bytes, the first pass copies 64 and processes them, and the second pass leaves
            // 36 bytes waiting with counterLow at 800.
            count = Math.min(limit, 64 - bufOff); // bytes that still fit into the block.

            ByteArrays.copy(buffer, off, buf, bufOff, count);

            off += count;
            limit -= count;
            bufOff += count;

            int incrementVal = 8 * count;
            int newCounterLow = counterLow + incrementVal;

            // Each increment is at most 512 bits, so an unsigned wrap of counterLow shows up as a
            // sign change from negative to non-negative. That wrap is carried into counterHigh.
            if (counterLow < 0 && newCounterLow >= 0 && ++counterHigh == 0) {
                break;
            }

            counterLow = newCounterLow;

            if (bufOff == 64) {
                processBlock();
            }

        }

    }

    private void processBlock() {

        int i, t;

        final int[] k = K;

        for (t = 0; t < 16; ++t) {
            // Each byte is masked after shifting to strip the sign extension of Java's signed
            // byte. The four bytes then form one big-endian word.
            w[t] = (buf[t * 4] << 24) & 0xff000000;
            w[t] |= (buf[t * 4 + 1] << 16) & 0x00ff0000;
            w[t] |= (buf[t * 4 + 2] << 8) & 0x0000ff00;
            w[t] |= buf[t * 4 + 3] & 0x000000ff;
        }
        for (t = 16; t < 80; ++t) {
            i = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            w[t] = (i << 1) | (i >>> 31);
        }

        int a = H[0];
        int b = H[1];
        int c = H[2];
        int d = H[3];
        int e = H[4];

        // rounds 0 thru 19.
        for (t = 0; t < 20; ++t) {

            i = ((a << 5) | (a >>> 27)) + ((b & c) | (~b & d)) + e + w[t] + k[0];

            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = i;

        }

        // rounds 20 thru 39.
        for (t = 20; t < 40; ++t) {

            i = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[t] + k[1];

            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = i;

        }

        // rounds 40 thru 59.
        for (t = 40; t < 60; ++t) {

            i = ((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d)) + e + w[t] + k[2];

            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = i;

        }

        // rounds 60 thru 79.
        for (t = 60; t < 80; ++t) {

            i = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[t] + k[3];

            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = i;

        }

        H[0] += a;
        H[1] += b;
        H[2] += c;
        H[3] += d;
        H[4] += e;

        // Resetting bufOff here is what lets update and padMessage start filling the next block
        // from offset 0.
        bufOff = 0;

    }

    private void padMessage() {

        // The 0x80 marker and the 8-byte length need offsets up to 63, so from offset 56 on they
        // cannot share a block. For example, with bufOff at 60 the marker goes at 60 and offsets
        // 61 to 63 are zeroed. That block is processed, and the next block is zeroed up to offset
        // 56 before the length is written.
        if (bufOff > 55) {

            buf[bufOff++] = (byte) 0x80;

            while (bufOff < 64) {
                buf[bufOff++] = 0x00;
            }

            processBlock();

            while (bufOff < 56) {
                buf[bufOff++] = 0x00;
            }

        } else {

            buf[bufOff++] = (byte) 0x80;

            while (bufOff < 56) {
                buf[bufOff++] = 0x00;
            }

        }

        // 64-bit counter (big-endian --> most significant byte is first).
        buf[56] = (byte) (counterHigh >>> 24);
        buf[57] = (byte) (counterHigh >>> 16);
        buf[58] = (byte) (counterHigh >>> 8);
        buf[59] = (byte) (counterHigh);

        buf[60] = (byte) (counterLow >>> 24);
        buf[61] = (byte) (counterLow >>> 16);
        buf[62] = (byte) (counterLow >>> 8);
        buf[63] = (byte) (counterLow);

        processBlock();

    }

}
