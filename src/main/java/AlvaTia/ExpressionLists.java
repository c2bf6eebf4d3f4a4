package AlvaTia;

/**
 * Operations on ExpressionList.
 */
final class ExpressionLists {
    private ExpressionLists() {
    }

    /** Adds to target, in their order, the items of source that the matcher matches. */
    static <T> void collectMatching(ExpressionList<T> source, ExpressionList<T> target, ItemMatcher<? super T> matcher) {
        for (T item : source) {
            if (matcher.match(item) >= 0) {
                target.add(item);
            }
        }
    }
}
