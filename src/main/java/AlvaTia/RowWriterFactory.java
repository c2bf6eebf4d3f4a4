package AlvaTia;

/**
 * Makes the writer that turns the documents of one reply page into rows of a RowBuffer.
 */
abstract class RowWriterFactory {
    protected ConnectionConfig settings;

    abstract AbstractDataWriter createIterator(RowBuffer rows);
}
