package AlvaTia;

/**
 * Walks a parsed statement: accept(Visitor) on a node calls these for the tables and columns it holds.
 */
public interface Visitor {
    void visitTableReference(TableIdentifier table) throws Exception;

    void visitColumn(Column column) throws Exception;
}
