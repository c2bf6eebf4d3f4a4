package AlvaTia;

/**
 * Tells whether an item of a list is one sought: 0 (or more) when it is, -1 when it is not.
 */
interface ItemMatcher<T> {
    int match(T item);
}
