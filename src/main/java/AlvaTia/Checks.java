package AlvaTia;

/**
 * Checks of a program's own assumptions; a failed check is a fault of the program.
 */
final class Checks {
    private Checks() {
    }

    static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalStateException(name + " must not be null.");
        }
    }

    static void require(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("A required condition does not hold.");
        }
    }

    static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
