/*
 * Decodes fixed-width symbols from a RangeDecoder with a binary tree of adaptive probabilities,
 * where each decoded bit picks the next tree node. decode reads the most significant bit first.
 * decodeReverse and the static decodeReverseAt read the least significant bit first, and
 * decodeReverseAt works over a slice of a shared probability array. reset must run before decoding
 * so the models start from RangeDecoder's initial state.
 */
package AlvaTia;

import java.io.IOException;

public class BitTreeDecoder {
    short[] probs;
    int numBits;

    public BitTreeDecoder(int i) {
        this.numBits = i;
        // Node indices run from 1 to 2^numBits - 1, so slot 0 is never read; numBits 3 gives 8
        // slots.
        this.probs = new short[1 << i];
    }

    public void reset() {
        RangeDecoder.initBitModels(this.probs);
    }

    public int decode(RangeDecoder rangeDecoder) throws IOException {
        int bitIndex;
        int m = 1;
        for (int i = this.numBits; i != 0; i = bitIndex) {
            // Appends each decoded bit to m, which is also the next node index; for numBits 3 and
            // bits 1,0,1, m goes 1, 3, 6, 13.
            m = (m << 1) + rangeDecoder.decodeBit(this.probs, m);
            bitIndex = i - 1;
        }
        // Strips the leading marker bit, so 13 - 8 gives symbol 5.
        return m - (1 << this.numBits);
    }

    public int decodeReverse(RangeDecoder rangeDecoder) throws IOException {
        int m = 1;
        int symbol = 0;
        for (int i = 0; i < this.numBits; i++) {
            int bit = rangeDecoder.decodeBit(this.probs, m);
            m = (m << 1) + bit;
            // Bit i lands at position i, so bits 1,1,0 yield 3 where decode would yield 6.
            symbol |= bit << i;
        }
        return symbol;
    }

    public static int decodeReverseAt(short[] probabilities, int offset, RangeDecoder rangeDecoder, int numBits) throws IOException {
        int m = 1;
        int symbol = 0;
        for (int i = 0; i < numBits; i++) {
            // Node indices are shifted by offset, so several trees can share one probabilities
            // array.
            int bit = rangeDecoder.decodeBit(probabilities, offset + m);
            m = (m << 1) + bit;
            symbol |= bit << i;
        }
        return symbol;
    }
}
