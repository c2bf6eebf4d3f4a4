package AlvaTia;

/**
 * What the shared driver code needs to know of the MongoDB product.
 */
public class MongoDriver {
    /** The runtime key set by the application, for every driver instance of the process. */
    public static String runtimeKey;

    public String getUrlPrefix() {
        return "jdbc:mongodb:";
    }
}
