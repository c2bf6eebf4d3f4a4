/*
 * Exposes a name and a value, both empty strings by default, through getters only.
 */
package AlvaTia;

/**
 * MongoDB2 -- Named entry
 */
public class NamedEntry extends BaseEntity
{
    private String name = "";
    private String value = "";

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }
} // NamedEntry
