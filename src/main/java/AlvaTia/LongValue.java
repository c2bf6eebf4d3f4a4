package AlvaTia;

/**
 * A date or timestamp read from BSON, kept as its milliseconds until the column's type is known.
 */
final class LongValue {
    private final long value;

    public LongValue(Long value) {
        this.value = value.longValue();
    }

    public long getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return Long.toString(this.value);
    }
}
