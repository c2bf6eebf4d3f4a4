package AlvaTia;

/**
 * Walks the documents of a command's cursor as rows: each batch (firstBatch, then the nextBatch
 * of every getMore the fetcher sends) is read into rows of the given column paths.
 */
class CursorIterator {
    private final CursorFetcher fetcher;
    private final PathNode[] columns;
    private final InMemoryRowBuffer rows = new InMemoryRowBuffer();
    private int rowIndex = -1;

    public CursorIterator(CursorFetcher fetcher, PathNode[] columns) {
        this.fetcher = fetcher;
        this.columns = columns;
    }

    /** Moves to the next row, fetching the next batch when this one is used up; false at the end. */
    public boolean moveNext() throws Exception {
        while (this.rowIndex + 1 >= this.rows.getRowCount()) {
            this.rows.clear();
            this.rowIndex = -1;
            if (!this.fetcher.fetchNext()) {
                return false;
            }
            this.fetcher.readValues(this.rows, this.columns);
        }
        this.rowIndex++;
        return true;
    }

    /** The value of the column at the given position of the column paths, in the current row. */
    public Object getValue(int column) {
        return this.rows.getRow(this.rowIndex)[column];
    }
}
