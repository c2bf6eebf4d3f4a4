package AlvaTia;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents of a reply, decoded as their bytes are written in. Without a handler of its own
 * the decoder builds DocumentBuilder trees.
 */
class QueryResult {
    private final BsonDecoder decoder;
    private final ResultStreamParser parser = new ResultStreamParser(0);
    private final List<DocumentBuilder> documents = new ArrayList<DocumentBuilder>();

    public QueryResult(JsonHandler handler, BsonDecoder decoder) {
        this.decoder = decoder;
        decoder.setListener(handler != null ? handler : this.parser);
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
