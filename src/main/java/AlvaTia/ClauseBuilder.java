package AlvaTia;

/**
 * Receives the items of a select list as ObjectRegistry.parseSelectList reads them.
 */
public interface ClauseBuilder {
    void addColumn(SelectItem item);
}
