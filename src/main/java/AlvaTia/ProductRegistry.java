package AlvaTia;

/**
 * Finds the connection-property definitions of the product a URL is for.
 */
public class ProductRegistry {
    /** This build holds one product, so every URL gets the MongoDB table. */
    public static PropertyDefinitions getPropertyDefinitions(String url) {
        return new PropertyDefinitions(ConnectionProperties.INSTANCE.getValues());
    }
}
