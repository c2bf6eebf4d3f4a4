package AlvaTia;

/**
 * DESCRIBE table: the columns of the table, as its metadata gives them.
 */
public class DescribeCommand extends PropertyNode {
    public DescribeCommand(ModelContext context) {
        super(context);
    }

    public DescribeCommand(ConnectionFacade p, ModelContext context) throws Exception {
        super(context);
        p.setUser("DESCRIBE");
        tableReference = ObjectRegistry.parseTableName(p, context);
        tableName = tableReference.getName();
    }

    @Override
    public Object clone() {
        DescribeCommand cloned = new DescribeCommand(null);
        cloned.copyFrom(this);
        return cloned;
    }

    @Override
    public String toString() {
        return "DESCRIBE " + tableReference;
    }
}
