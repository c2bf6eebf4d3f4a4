package AlvaTia;

/**
 * An input of a result plan: the cursor whose rows the plan reads.
 */
public class ResultStub {
    private final AlterColumnRequest source;

    public ResultStub(AlterColumnRequest source) {
        this.source = source;
    }

    public AlterColumnRequest getSource() {
        return this.source;
    }
}
