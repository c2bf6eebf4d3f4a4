package AlvaTia;

import java.util.ArrayDeque;

/**
 * First-in, first-out queue of pending work items.
 */
final class WorkQueue<T> {
    private final ArrayDeque<T> items = new ArrayDeque<T>();

    public void enqueue(T item) {
        this.items.addLast(item);
    }

    /** The oldest item, taken off the queue; null when the queue is empty. */
    public T dequeue() {
        return this.items.pollFirst();
    }

    public int size() {
        return this.items.size();
    }
}
