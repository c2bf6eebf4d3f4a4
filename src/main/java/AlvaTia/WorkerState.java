package AlvaTia;

/**
 * Marks a worker as either idle or busy.
 */
public enum WorkerState {
    Idle,
    Busy;
}
