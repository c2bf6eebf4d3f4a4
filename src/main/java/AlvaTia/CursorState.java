/*
 * Takes a snapshot of a cursor source's sequence, type and primary and final flags at
 * construction, together with a position.
 */
package AlvaTia;

class CursorState {

    private CursorSource source;

    long sequence;

    long position;

    int type;

    boolean isFinal;

    boolean isPrimary;

    public CursorState(CursorSource source, long position) {
        this.source = source;
        // These values are copied once, so later changes to the source are not reflected here.
        this.sequence = source.getSequence();
        this.position = position;
        this.type = source.getType();
        this.isPrimary = source.isPrimary();
        this.isFinal = source.isFinal();
    }

    /**
     * Nested only when the source is an instance of NestedSource.
     */
    public boolean isNested() {
        return source instanceof NestedSource;
    }

    public CursorSource getSource() {
        return source;
    }
}
