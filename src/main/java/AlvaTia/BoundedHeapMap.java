/*
 * Retains up to capacity entries with the lowest keys, keeping keys and values in parallel lists
 * in heap order so that index 0 holds the largest retained key and is the one replaced when a
 * smaller key arrives. values() turns the heap into ascending order in place by heap sort, after
 * which further puts are refused until clear resets the store.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Keeps the n smallest entries in an array-based max-heap.
 * Duplicate keys are allowed.
 *
 */
public class BoundedHeapMap<K extends SortKey, V> implements OrderedStore {
    private final ArrayList<K> keys = new ArrayList<K>();
    private final ArrayList<V> values = new ArrayList<V>();
    private final StartVisitor comparator;
    private final int capacity;
    /**
     * Set once values() has heap-sorted the lists, after which the heap property no longer holds.
     */
    private boolean sorted;
    /**
     * isEmpty reports this flag rather than the list size.
     */
    private boolean empty;

    public BoundedHeapMap(StartVisitor comparator, int capacity) {
        this.comparator = comparator;
        this.capacity = capacity;
        sorted = false;
        empty = true;
    }

    private int compareKeys(K a, K b) {
        // A null first key counts as smaller than any non-null key and equal to another null;
        // otherwise the key's own compareTo decides, using the shared comparator.
        return a == null ? (b == null ? 0 : -Integer.MAX_VALUE) : a.compareTo(b, comparator);
    }

    public V putEntry(K k, V v) throws Exception {
        if (sorted)
            throw ErrorFactory2.create(new DriverMessage("Bounded ordering: put after values is not supported."));

        int N = keys.size();
        // Below capacity every entry is kept: it is appended at the end and sifted up to restore
        // the heap.
        if (N < capacity) {
            keys.add(k);
            values.add(v);
            siftUp(N);
        } else if (compareKeys(k, keys.get(0)) < 0) {
            keys.set(0, k);
            values.set(0, v);
            siftDown(0, keys.size());
        }

        empty = false;

        // Always returns null; no previous value is reported.
        return null;
    }

    @Override
    public V get(Object arg0) throws Exception {
        throw ErrorFactory2.create(new DriverMessage("Bounded ordering: random access by key is not supported."));
    }

    @Override
    public Collection<V> values() {
        if (sorted)
            return values;

        // Heap sort: move the largest to slot i, then restore the heap over the first i slots.
        // Example: heap 7,2,5 becomes 5,2,7 after the first pass and 2,5,7 after the second.
        for (int i = keys.size() - 1; i > 0; i--) {
            swap(0, i);
            siftDown(0, i);
        }

        // The backing list itself is returned, so callers see the sorted store directly.
        sorted = true;

        return values;
    }

    @Override
    public Collection<K> enumerateKeys() throws Exception {
        throw ErrorFactory2.create(new DriverMessage("Bounded ordering: key enumeration is not supported."));
    }

    @Override
    public boolean isEmpty() {
        return empty;
    }

    @Override
    public void clear() {
        keys.clear();
        values.clear();
        sorted = false;
        empty = true;
    }

    private void siftUp(int k) {
        while (k > 0) {
            // Parent of slot k in the zero-based array heap.
            int j = (k - 1) / 2;
            if (compareKeys(keys.get(k), keys.get(j)) > 0) {
                swap(k, j);
                k = j;
            } else
                break;
        }
    }

    /**
     * n bounds the heap, letting heap sort leave the already sorted tail alone.
     */
    private void siftDown(int k, int n) {
        while (true) {
            int left = 2 * k + 1;
            if (left >= n)
                return;
            int right = left + 1;
            int largest = k;
            if (compareKeys(keys.get(left), keys.get(largest)) > 0)
                largest = left;
            if (right < n && compareKeys(keys.get(right), keys.get(largest)) > 0)
                largest = right;
            if (largest == k)
                break;
            swap(k, largest);
            k = largest;
        }
    }

    private void swap(int l, int j) {
        SortKey t = (SortKey) keys.get(l);
        keys.set(l, keys.get(j));
        ((ArrayList) keys).set(j, t);
        Object t2 = values.get(l);
        values.set(l, values.get(j));
        values.set(j, (V) t2);
    }

    @Override
    public Object put(Object arg0, Object arg1) throws Exception {
        // Untyped entry point; the cast to SortKey is checked, so a key of any other type fails
        // here with ClassCastException.
        return putEntry((K) (SortKey) arg0, (V) arg1);
    }
}
