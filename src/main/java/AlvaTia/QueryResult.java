package AlvaTia;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents of a reply, decoded as their bytes are written in. Without a handler of its own
 * the decoder builds DocumentBuilder trees.
 */
class QueryResult {
    private final BsonDecoder decoder;
    private final ResultStreamParser parser;
    private final List<DocumentBuilder> documents = new ArrayList<DocumentBuilder>();

    public QueryResult(JsonHandler handler, BsonDecoder decoder) {
        this.decoder = decoder;
        this.parser = new ResultStreamParser(decoder);
        decoder.setListener(handler != null ? new Tee(this.parser, handler) : this.parser);
    }

    /** Builds the documents and also tells the caller's handler each event, after the tree has it. */
    private static final class Tee implements JsonHandler {
        private final JsonHandler first;
        private final JsonHandler second;

        Tee(JsonHandler first, JsonHandler second) {
            this.first = first;
            this.second = second;
        }

        public void startDocument(String fieldName, int documentType) {
            first.startDocument(fieldName, documentType);
            second.startDocument(fieldName, documentType);
        }

        public void endDocument(String name) {
            first.endDocument(name);
            second.endDocument(name);
        }

        public void onString(String value) {
            first.onString(value);
            second.onString(value);
        }

        public void onLong(Long value) {
            first.onLong(value);
            second.onLong(value);
        }

        public void onInteger(Integer value) {
            first.onInteger(value);
            second.onInteger(value);
        }

        public void onDecimal(java.math.BigDecimal value) {
            first.onDecimal(value);
            second.onDecimal(value);
        }

        public void onDouble(Double value) {
            first.onDouble(value);
            second.onDouble(value);
        }

        public void onBoolean(Boolean value) {
            first.onBoolean(value);
            second.onBoolean(value);
        }
    }

    public void write(byte[] buffer, int offset, int length) throws Exception {
        this.decoder.decode(buffer, offset, length);
    }

    public List<DocumentBuilder> getDocuments() {
        while (this.parser.hasResults()) {
            this.documents.add(this.parser.nextResult());
        }
        return this.documents;
    }
}
