package AlvaTia;

/**
 * Turns every document of a reply into one row: column i holds the value at the path of the
 * i-th column spec ("$ROOT" is the whole document), as BsonUtil renders it.
 */
final class ColumnBoundWriter extends AbstractDataWriter {
    private final PathNode[] columnSpecs;
    private final ResultStreamParser parser = new ResultStreamParser(0);

    ColumnBoundWriter(ConnectionConfig settings, RowBuffer rows, PathNode[] columnSpecs) {
        super(settings, rows);
        this.columnSpecs = columnSpecs;
    }

    @Override
    public void write(byte[] data, int offset, int length) throws Exception {
        this.parser.feed(data, offset, length);
        while (this.parser.hasResults()) {
            DocumentBuilder document = this.parser.nextResult();
            Object[] row = new Object[this.columnSpecs.length];
            for (PathNode spec : this.columnSpecs) {
                BsonUtil.fillOutputValue(row, document, spec, this.settings.strictMode, this.settings.datetimeFormat, this.settings.readLevelHolder);
            }
            this.sink.addRow(row);
        }
    }
}
