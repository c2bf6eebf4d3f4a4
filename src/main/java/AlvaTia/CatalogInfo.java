package AlvaTia;

/**
 * A catalog as listed by the metadata.
 */
public class CatalogInfo {
    private final String name;
    private final String description;

    public CatalogInfo(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
