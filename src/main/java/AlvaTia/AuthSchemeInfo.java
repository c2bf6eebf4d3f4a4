package AlvaTia;

/**
 * An authentication scheme a connection offers: its name (the value of AuthScheme), whether it needs a
 * user's interaction, and where its tokens are kept (null when it keeps none).
 */
public class AuthSchemeInfo implements TypeDescriptor {
    private final String name;
    private final boolean interactive;
    private final String tokenStore;

    public AuthSchemeInfo(String name, boolean interactive, String tokenStore) {
        this.name = name;
        this.interactive = interactive;
        this.tokenStore = tokenStore;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public boolean isInteractive() {
        return this.interactive;
    }

    public String getTokenStore() {
        return this.tokenStore;
    }
}
