package AlvaTia;

/**
 * An attribute name of an item, parsed from the form {@code [prefix:]localName[#[index]]}.
 * A '*' in the name makes it a pattern that matches several attributes.
 */
public class AttributeName {
    /** The part before the colon, or null when the name has none. */
    public String prefix = null;
    /** The part after the colon (the whole name when it has no prefix), without the index. */
    public String localName = null;
    /** The name the values are kept under: prefix and local name, without the index. */
    public String baseName = null;
    /** The name as it was given. */
    public String displayName = null;
    /** True when the name holds a '*'. */
    public boolean isPattern = false;
    /** True when the name ends with '#', with or without an index. */
    public boolean isIndexed = false;
    /** The value index (from 1) after the '#', or -1 when the '#' has none. */
    public int index = -1;
}
