package AlvaTia;

import java.util.ArrayList;
import java.util.List;

/**
 * The statement a source table answers: the table its FROM names, its SELECT (the column definition)
 * and the sources registered for the FROM.
 */
public class SourceContext {
    private final TableIdentifier table;
    private final ColumnDefinition columnDefinition;
    private final List<SourceItem> sources = new ArrayList<SourceItem>();

    public SourceContext(TableIdentifier table, ColumnDefinition columnDefinition) {
        this.table = table;
        this.columnDefinition = columnDefinition;
    }

    public TableIdentifier getTable() {
        return this.table;
    }

    public ColumnDefinition getColumnDefinition() {
        return this.columnDefinition;
    }

    public List<SourceItem> getSources() {
        return this.sources;
    }
}
