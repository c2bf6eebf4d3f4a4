package AlvaTia;

/**
 * Finds the Encoder of a function used as a WHERE condition. The driver knows no function that
 * writes its own filter, so every condition is written as a comparison.
 */
final class EncoderRegistry {
    private EncoderRegistry() {
    }

    /** The encoder of the named function called with these arguments, or null when there is none. */
    static Encoder lookup(String name, ExpressionList<Expression> arguments) {
        return null;
    }
}
