package AlvaTia;

/**
 * A result cursor over rows held by the driver (RowCursor): the statement cursor plus its end and
 * null checks and an optional row listener.
 */
interface RowSource extends AlterColumnRequest {
    /** True once the cursor can give no more rows without being asked for them. */
    boolean isDone() throws Exception;

    boolean isNullAt(int index) throws Exception;

    void setListener(RowListener listener);
}
