package AlvaTia;

import java.util.List;

/**
 * Steps through the documents of one batch (or of all batches) a cursor has read.
 */
final class CursorState2 {
    private final List<DocumentBuilder> documents;
    private int index = -1;

    public CursorState2(List<DocumentBuilder> documents) {
        this.documents = documents;
    }

    /** True while a document is left after the current one. */
    public boolean hasNext() {
        return this.documents != null && this.index + 1 < this.documents.size();
    }

    /** Moves to the next document and returns it; null when none is left. */
    public DocumentBuilder next() {
        if (!hasNext()) {
            return null;
        }
        return this.documents.get(++this.index);
    }

    /** The document next moved to last, or null before the first. */
    public DocumentBuilder current() {
        return this.index < 0 ? null : this.documents.get(this.index);
    }
}
