package AlvaTia;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * BSON Decimal128 (IEEE 754-2008 decimal, binary integer significand) encoding.
 */
class DecimalCodec {
    private static final int EXPONENT_BIAS = 6176;
    private static final BigInteger LOW_MASK = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

    /** Returns {low, high} 64-bit words of the value. */
    public static long[] encode(BigDecimal value) {
        BigDecimal v = value;
        BigInteger significand = v.unscaledValue().abs();
        int exponent = -v.scale();
        if (significand.bitLength() > 113 || exponent + EXPONENT_BIAS < 0 || exponent + EXPONENT_BIAS > 12287) {
            v = v.round(java.math.MathContext.DECIMAL128);
            significand = v.unscaledValue().abs();
            exponent = -v.scale();
            if (exponent + EXPONENT_BIAS < 0) {
                v = v.setScale(EXPONENT_BIAS, java.math.RoundingMode.HALF_EVEN);
                significand = v.unscaledValue().abs();
                exponent = -v.scale();
            }
        }
        long biased = exponent + EXPONENT_BIAS;
        long low = significand.and(LOW_MASK).longValue();
        long high = significand.shiftRight(64).longValue() | (biased << 49);
        if (value.signum() < 0) {
            high |= 0x8000000000000000L;
        }
        return new long[] {low, high};
    }

    /** Value of the {low, high} words; NaN and infinity are not handled here. */
    public static BigDecimal decode(long low, long high) {
        int biased;
        BigInteger significand;
        if ((high & 0x6000000000000000L) == 0x6000000000000000L) {
            biased = (int) ((high >>> 47) & 0x3FFF);
            significand = BigInteger.ZERO;
        } else {
            biased = (int) ((high >>> 49) & 0x3FFF);
            significand = BigInteger.valueOf(high & 0x1FFFFFFFFFFFFL).shiftLeft(64)
                .or(BigInteger.valueOf(low).and(LOW_MASK));
        }
        BigDecimal result = new BigDecimal(significand, -(biased - EXPONENT_BIAS));
        return high < 0 ? result.negate() : result;
    }
}
