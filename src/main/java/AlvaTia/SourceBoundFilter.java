/*
 * Filter that matches only while bound to a stream state that is not closed; with no state set it
 * never matches.
 */
package AlvaTia;

class SourceBoundFilter extends BaseFilter implements BoundFilter {
    private StreamState filter;

    public SourceBoundFilter(FilterOwner owner) {
        super(owner);
    }

    public void setFilter(StreamState filter) {
        this.filter = filter;
    }

    @Override
    protected boolean matches() {
        return filter != null && !filter.isClosed();
    }
}
