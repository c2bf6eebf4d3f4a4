/*
 * Holds a mutable value with input column metadata and named output parameters; the session-scoped
 * flag is fixed at construction.
 */
package AlvaTia;

/**
 * Holds a value together with its input and output metadata.
 */
public final class ResultHolder2 {
    private final boolean sessionScoped;

    private Object value;
    /**
     * Inputs and outputs stay null until they are set, and the getters return the stored arrays
     * themselves.
     */
    private ColumnMeta[] inputs;
    private NamedParam[] outputs;

    public ResultHolder2(boolean sessionScoped) {
        this.sessionScoped = sessionScoped;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }

    public boolean isSessionScoped() {
        return this.sessionScoped;
    }

    public void setInputs(ColumnMeta[] metas) {
        this.inputs = metas;
    }

    public ColumnMeta[] getInputs() throws Exception {
        return this.inputs;
    }

    public void setOutputs(NamedParam[] metas) {
        this.outputs = metas;
    }

    public NamedParam[] getOutputs() throws Exception {
        return this.outputs;
    }
}
