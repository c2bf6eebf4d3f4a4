/*
 * Stores a name and a value; getName and toString both return the value, and only getRawName
 * returns the stored name.
 */
package AlvaTia;

class NamedValue extends NamedValue2 {
    private String name;
    private String value;
    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
    public String getRawName() {
        return this.name;
    }
    public String getValue() {
        return this.value;
    }
    @Override
    public String getName() {
        return this.value;
    }
    @Override
    public String toString() {
        return value;
    }
}
