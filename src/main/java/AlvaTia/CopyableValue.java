package AlvaTia;

/**
 * Value holder that restores its initial value on reset.
 */
public class CopyableValue extends ResettableValue {
    private Object value;

    public CopyableValue(Object value) {
        super(value);
        this.value = value;
    }

    @Override
    protected ResettableValue createInstance() {
        CopyableValue copy = new CopyableValue(value);
        copy.setValue(getValue());
        return copy;
    }

    @Override
    protected void onReset() {
        // restore the initial value
        setValue(value);
    }
}
