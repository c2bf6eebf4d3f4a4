package AlvaTia;

/**
 * Turns every reply document into one row: the value at each path of the projection goes to the
 * column of that path's index. Documents and arrays become extended JSON text, timestamps and
 * 64-bit dates a LongValue; a missing path gives null.
 */
class ResponseDecoder extends RowWriterFactory {
    private final PathNode projection;
    private final int columnCount;

    public ResponseDecoder(ConnectionConfig settings, PathNode projection) {
        this.settings = settings;
        this.projection = projection;
        this.columnCount = maxIndex(projection) + 1;
    }

    @Override
    AbstractDataWriter createIterator(RowBuffer rows) {
        return new DocumentRowWriter(this.settings, rows);
    }

    private static int maxIndex(PathNode node) {
        int max = node.terminal ? node.index : -1;
        if (node.children != null) {
            for (PathNode child : node.children) {
                max = Math.max(max, maxIndex(child));
            }
        }
        return max;
    }

    private final class DocumentRowWriter extends AbstractDataWriter {
        private final ResultStreamParser parser = new ResultStreamParser(0);

        DocumentRowWriter(ConnectionConfig settings, RowBuffer sink) {
            super(settings, sink);
        }

        @Override
        public void write(byte[] data, int offset, int length) throws Exception {
            this.parser.feed(data, offset, length);
            while (this.parser.hasResults()) {
                Object[] row = new Object[columnCount];
                fill(row, this.parser.nextResult(), projection);
                this.sink.addRow(row);
            }
        }

        private void fill(Object[] row, DocumentBuilder document, PathNode path) {
            if (path.children == null) {
                return;
            }
            for (PathNode child : path.children) {
                DocumentBuilder node = "$ROOT".equals(child.name) ? document : (document == null ? null : document.getChildByName(child.name));
                if (child.terminal && child.index >= 0) {
                    row[child.index] = valueOf(node);
                }
                if (node != null) {
                    fill(row, node, child);
                }
            }
        }

        private Object valueOf(DocumentBuilder node) {
            if (node == null) {
                return null;
            }
            if (node.type == 3 || node.type == 4) {
                ExtendedJsonWriter json = new ExtendedJsonWriter(this.settings.strictMode, this.settings.datetimeFormat, this.settings.readLevelHolder);
                json.serialize(node);
                return json.getResult();
            }
            if (node.type == 9 || node.type == 17) {
                return new LongValue((Long) node.value);
            }
            return node.value;
        }
    }
}
