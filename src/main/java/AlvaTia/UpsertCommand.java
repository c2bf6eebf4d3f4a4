package AlvaTia;

public class UpsertCommand  extends DmlCommand {

    public UpsertCommand(ModelContext context) {
        super(context);
        operation = "UPSERT";
    }

    public UpsertCommand(ConnectionFacade connection, ModelContext context) throws Exception {
        super(connection, context);
        operation = "UPSERT";
    }

    @Override
    public Object clone() {
        UpsertCommand cloned = new UpsertCommand(null);
        cloned.copyFrom(this);
        return cloned;
    }
}
