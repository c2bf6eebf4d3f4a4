/*
 * Sorts any indexed collection through compare and swap callbacks that subclasses implement over
 * their own storage. sort runs a quicksort with median-of-three pivots and finishes segments of at
 * most 25 elements with insertion sort.
 */
package AlvaTia;

/**
 * Array sorter.
 */
abstract class ArraySorter {
    /**
     * Compares the elements in positions {@code i} and {@code j}.
     *
     * @param i First position, in {@code [0,n)}.
     * @param j Second position, in {@code [0,n)}.
     * @return A negative, 0, or positive integer, as is standard for comparators.
     */
    protected abstract int compare(int i, int j);

    /**
     * Swaps the elements in positions {@code i} and {@code j}.
     * @param i First position, in {@code [0,n)}.
     * @param j Second position, in {@code [0,n)}.
     */
    protected abstract void swap(int i, int j);

    /**
     * Sorts between {@code 0} (inclusive) and {@code limit} (exclusive). Inside the method implementation of
     * {@link #compare} and {@link #swap} will be called with index between these two values.
     *
     * @param limit Exclusive limit up to where we want to sort
     */
    protected void sort(int limit) {
        final int length = limit;
        // Zero or one element needs no work, and a negative limit is treated the same way.
        if (length > 1) {
            quickSort(0, length - 1);
        }
    }

    private void quickSort(final int min, final int max) {
        int i;
        int j;
        int m;
        int lengthSegment;

        int hi = max;
        int li = min;

        // Example: li=0, hi=30 gives m=15; after the three compares the values at li, m and hi are
        // in order, and the median moves to hi-1 as the pivot.
        while ((lengthSegment = hi - li) > 24) {
            lengthSegment = lengthSegment >> 1;
            m = li + lengthSegment;
            if (this.compare(li, m) > 0) {
                this.swap(li, m);
            }

            if (this.compare(li, hi) > 0) {
                this.swap(li, hi);
            }

            if (this.compare(m, hi) > 0) {
                this.swap(m, hi);
            }

            this.swap(m, hi - 1);

            i = li;
            j = hi - 1;
            // The i scan stops at the pivot in hi-1 at the latest and the j scan at li, whose
            // value is not above the pivot, so neither index leaves the segment.
            while (true) {
                i++;
                while (this.compare(i, hi - 1) < 0) {
                    i++;
                }

                do {
                    j--;
                } while (this.compare(j, hi - 1) > 0);

                if (i >= j) {
                    break;
                }

                this.swap(i, j);
            }

            this.swap(i, hi - 1);

            // Recursing only into the smaller part and looping on the larger keeps recursion depth
            // logarithmic in the segment length.
            if (i - li < hi - i) {
                this.quickSort(li, i - 1);
                li = i + 1;
            } else {
                this.quickSort(i + 1, hi);
                hi = i - 1;
            }
        }

        this.insertionSort(li, hi);
    }

    private void insertionSort(final int min, final int max) {
        for (int i = min + 1; i <= max; i++) {
            for (int j = i; j > min && this.compare(j - 1, j) > 0; j--) {
                this.swap(j - 1, j);
            }
        }
    }
}
