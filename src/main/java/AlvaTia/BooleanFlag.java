package AlvaTia;

/**
 * Wrapper class over boolean.
 */
public final class BooleanFlag {
    /** The current value of flag. */
    public boolean enabled;
}
