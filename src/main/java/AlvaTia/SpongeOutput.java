/*
 * Produces outputBits/8 output bytes from the pending input. It pads the input to whole rate
 * blocks, absorbs them, and reads the state lanes out byte by byte, least significant byte first.
 * More blocks are absorbed while output is still short. setBitLength may change the output size
 * before squeezing; the rate and state come from SpongeState.
 */
package AlvaTia;

class SpongeOutput extends SpongeState {
    protected int defaultBits;

    public SpongeOutput() {
        this.defaultBits = 256;
        this.outputBits = 512;
        this.rateBytes = 136;
    }

    public void setBitLength(int n) throws HashException {
        // No check is made; a value that is not a multiple of 8 loses its remainder in the /8
        // divisions.
        this.outputBits = n;
    }

    @Override
    protected byte[] squeeze() {
        byte[] X = this.padInput(this.pendingInput, this.pendingLength);
        // With 512 output bits this is 64 bytes, which the first pass fills, since one pass yields
        // up to rateBytes bytes.
        this.output = new byte[this.outputBits / 8];
        int start = 0;
        while (start < this.outputBits / 8) {
            this.absorb(X, this.rateBytes);
            for (int y = 0; y < 5; ++y) {
                for (int x = 0; x < 5; ++x) {
                    // Only the first rateBytes/8 lanes are read, in order x+5y; with a 136-byte
                    // rate that is lanes 0 to 16.
                    if (x + 5 * y < this.rateBytes / 8) {
                        long xy = this.state[x][y];
                        for (int i = 0; i < 8 && start < this.outputBits / 8; ++i, ++start) {
                            this.output[start] = (byte) xy;
                            xy >>= 8;
                        }
                    }
                }
            }
            // Later passes absorb an all-zero block, so only the permutation inside absorb changes
            // the state between output blocks.
            X = new byte[this.rateBytes];
        }
        return this.output;
    }

    // appends 0x1F after the data and sets the high bit of the last rate byte
    private byte[] padInput(byte[] X, int p) {
        // Rounds up to the next multiple of rateBytes and always adds at least one byte. With a
        // rate of 136, p=0 gives 136, p=135 gives 136 and p=136 gives 272. X must hold at least p
        // bytes.
        byte[] tmp = new byte[p + this.rateBytes - p % this.rateBytes];
        System.arraycopy(X, 0, tmp, 0, p);
        tmp[p] = 31;
        final int n = tmp.length - 1;
        // When p is one less than a block boundary, this byte and tmp[p] are the same, so both
        // marks combine in it.
        tmp[n] ^= 128;
        return tmp;
    }
}
