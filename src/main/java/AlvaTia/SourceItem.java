package AlvaTia;

/**
 * A source of a statement's FROM: the name it goes by and the source table that answers it.
 */
public class SourceItem {
    private final String name;
    private final BaseSourceTable table;

    public SourceItem(String name, BaseSourceTable table) {
        this.name = name;
        this.table = table;
    }

    public String getName() {
        return this.name;
    }

    public BaseSourceTable getTable() {
        return this.table;
    }
}
