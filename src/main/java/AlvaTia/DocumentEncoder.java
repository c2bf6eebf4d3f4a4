package AlvaTia;

/**
 * Writes a parsed JSON document (a DocumentBuilder tree) as BSON: its fields into the element the
 * given writer has open, or, without a writer, as a document of its own (getResult).
 */
final class DocumentEncoder {
    private final BsonWriter writer;
    private final boolean own;

    DocumentEncoder(BsonWriter writer) {
        this.writer = writer;
        this.own = false;
    }

    DocumentEncoder() {
        this.writer = new BsonWriter(null);
        this.own = true;
        this.writer.startDocument();
    }

    /** Writes the document's fields (an array's items). */
    void write(DocumentBuilder document) {
        for (int i = 0; i < document.childCount(); i++) {
            QueryTranslator.writeNode(document.getChild(i), this.writer);
        }
    }

    /** The bytes of the document written, for an encoder without a writer of its own. */
    Object getResult() {
        if (this.own) {
            this.writer.closeElement();
        }
        return this.writer.toByteArray();
    }
}
