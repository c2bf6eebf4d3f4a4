package AlvaTia;

/**
 * Thread helpers.
 */
class ThreadUtils {
    /** Restores the interrupt flag of the current thread. */
    public static void handleInterrupted(InterruptedException e) {
        Thread.currentThread().interrupt();
    }
}
