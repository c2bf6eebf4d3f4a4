package AlvaTia;

/**
 * A row of named values kept in an item's attributes.
 */
class AttributeValueMapper implements ValueMapper {
    private final AttributeItem item;
    private boolean active;

    AttributeValueMapper(AttributeItem item) {
        this.item = item;
    }

    /** Marks the row as one that holds data (a row made to be filled in). */
    void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String getValue(String name) throws DriverException {
        return this.item.getValue(name);
    }

    @Override
    public void setValue(String name, String value) throws DriverException {
        this.item.setValue(name, value);
    }
}
