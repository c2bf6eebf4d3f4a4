package AlvaTia;

/**
 * Holds the user's OAuth token refresher, an object of any class, for the connections of this process.
 */
public class OAuthTokenRefreshAdapter {
    private final Object target;

    public OAuthTokenRefreshAdapter(Object target) {
        this.target = target;
    }
}
