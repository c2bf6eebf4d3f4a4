package AlvaTia;

/**
 * Holds the user's token store factory, an object of any class, for the connections of this process.
 */
public class TokenStoreFactoryAdapter {
    private final Object target;

    public TokenStoreFactoryAdapter(Object target) {
        this.target = target;
    }
}
