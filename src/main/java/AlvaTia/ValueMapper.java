package AlvaTia;

/**
 * A row of named values, such as a row of a result built in memory or the values of one
 * statement of a batch.
 */
interface ValueMapper {
    /** The value of the named attribute, or null. */
    String getValue(String name) throws DriverException;

    /** Sets the value of the named attribute. */
    void setValue(String name, String value) throws DriverException;
}
