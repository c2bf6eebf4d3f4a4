/*
 * Codes a numBits-wide symbol as a path through a binary tree of adaptive bit probabilities,
 * passing each bit with its probability slot to RangeEncoder, and sums RangeEncoder.getPrice over
 * the same path to estimate the cost without writing anything. The forward methods go from the
 * highest bit down, and the reverse ones from the lowest bit up. The static variants work inside a
 * larger shared array starting at start_index. reset should run before coding so that the
 * probabilities start from the BitModels.init state.
 */
package AlvaTia;

import java.io.IOException;

public class BitTreeCoder {
    /**
     * Indexed from 1 to (1<<numBits)-1; slot 0 is never used.
     */
    short[] probs;
    int numBits;

    public BitTreeCoder(int numBits) {
        this.numBits = numBits;
        probs = new short[1 << numBits];
    }

    public void reset() {
        BitModels.init(probs);
    }

    public void encode(RangeEncoder rangeEncoder, int symbol)
            throws IOException {
        // m is 1 followed by the bits coded so far, so for numBits 3 and symbol 5 (binary 101) the
        // slots used are 1, 3 and 6.
        int m = 1;
        for (int bitIndex = numBits; bitIndex != 0; ) {
            bitIndex--;
            int bit = (symbol >>> bitIndex) & 1;
            rangeEncoder.encode(probs, m, bit);
            m = (m << 1) | bit;
        }
    }

    public void encodeReverse(RangeEncoder rangeEncoder, int symbol)
            throws IOException {
        int m = 1;
        for (int i = 0; i < numBits; i++) {
            int bit = symbol & 1;
            rangeEncoder.encode(probs, m, bit);
            m = (m << 1) | bit;
            symbol >>= 1;
        }
    }

    public int getPrice(int symbol) {
        int price = 0;
        int m = 1;
        for (int bitIndex = numBits; bitIndex != 0; ) {
            bitIndex--;
            int bit = (symbol >>> bitIndex) & 1;
            price += RangeEncoder.getPrice(probs[m], bit);
            // Adding the bit equals or-ing it here, since the shift leaves the low bit zero.
            m = (m << 1) + bit;
        }
        return price;
    }

    public int getReversePrice(int symbol) {
        int price = 0;
        int m = 1;
        for (int i = numBits; i != 0; i--) {
            int bit = symbol & 1;
            symbol >>>= 1;
            price += RangeEncoder.getPrice(probs[m], bit);
            m = (m << 1) | bit;
        }
        return price;
    }

    public static int getPriceAt(short[] probs, int start_index, int numBits,
                                 int symbol) {
        int price = 0;
        int m = 1;
        for (int i = numBits; i != 0; i--) {
            int bit = symbol & 1;
            symbol >>>= 1;
            price += RangeEncoder.getPrice(probs[start_index + m], bit);
            m = (m << 1) | bit;
        }
        return price;
    }

    public static void encodeAt(short[] probs, int start_index,
                                RangeEncoder rangeEncoder, int numBits, int symbol)
            throws IOException {
        int m = 1;
        for (int i = 0; i < numBits; i++) {
            int bit = symbol & 1;
            rangeEncoder.encode(probs, start_index + m, bit);
            m = (m << 1) | bit;
            symbol >>= 1;
        }
    }
}
