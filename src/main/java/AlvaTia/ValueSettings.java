/*
 * Holds a primary and a secondary text value, each kept in an AadBuilder, plus a version that
 * starts at 2.
 */
package AlvaTia;

public class ValueSettings extends BaseEntity {
    private AadBuilder primaryValues = new AadBuilder();
    private AadBuilder secondaryValues = new AadBuilder();
    private int version = 2;

    public String getPrimary() {
        return this.primaryValues.getText();
    }

    public void setPrimary(String value) {
        this.primaryValues.setText(value);
    }

    public String getSecondary() {
        return this.secondaryValues.getText();
    }

    public void setSecondary(String value) {
        this.secondaryValues.setText(value);
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version2) {
        this.version = version2;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // Objects of any other type are compared by the superclass rule.
        if (!(obj instanceof ValueSettings)) {
            return super.equals(obj);
        }
        ValueSettings props = (ValueSettings) obj;
        // Equal only when both values and the version match; the values are compared through
        // AadBuilder.valueEquals, not as text.
        if (!props.primaryValues.valueEquals(this.primaryValues.getValue()) || !props.secondaryValues.valueEquals(this.secondaryValues.getValue()) || props.version != this.version) {
            return false;
        }
        return true;
    }
}
