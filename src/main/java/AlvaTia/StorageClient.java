/*
 * Storage HTTP client built on StorageClientBase. It keeps three pending vectors, which its
 * getters recreate if they are null. The session token lives in tokenStore, and an OAuth client is
 * set up with fixed authorization, token and scope endpoints. When OAuth is enabled and no token
 * is stored, writeChunk fetches an access token before each chunk is sent. Status callbacks go to
 * the agreement object only when it implements SqlQueryable.
 */
package AlvaTia;

import java.util.Vector;

/* 云存储协议的Http客户端 */
public class StorageClient extends StorageClientBase<StorageRequest,Object,StorageResponse> {
    private Vector pendingRequests = new Vector();
    private Vector pendingResponses = new Vector();
    private Vector pendingFailures = new Vector();
    private OAuthClient oauth;
    /**
     * getSessionToken reads from here, not from the base class.
     */
    private AadBuilder tokenStore = new AadBuilder();
    /**
     * Stays null unless the agreement implements SqlQueryable, and then onStatus does nothing.
     */
    private SqlQueryable listener = null;

    public StorageClient(Object agreement, Object settings) {
        super(agreement, settings, 2);
        oauth = new OAuthClient(null, settings, this);
        oauth.setEndpoints("https://accounts.google.com/o/oauth2/auth",
                "https://accounts.google.com/o/oauth2/token",
                "https://www.googleapis.com/auth/cloud-platform");
        oauth.getSettings().setGrantType(1);
        if (agreement instanceof SqlQueryable) {
            listener = (SqlQueryable)agreement;
        }
    }

    @Override
    protected StorageResponse createResponse() {
        return new StorageResponse();
    }

    @Override
    protected Vector getPendingRequests() {
        // Recreated if it becomes null, so the base class never receives a null vector.
        if (pendingRequests == null) {
            pendingRequests = new Vector();
        }
        return pendingRequests;
    }

    @Override
    protected Vector getPendingResponses() {
        if (pendingResponses == null) {
            pendingResponses = new Vector();
        }
        return pendingResponses;
    }

    @Override
    protected Vector getPendingFailures() {
        if (pendingFailures == null) {
            pendingFailures = new Vector();
        }
        return pendingFailures;
    }

    @Override
    public void setSessionToken(String token) {
        tokenStore.setToken(token);
        // Both stores are updated, so base requests and getSessionToken agree.
        super.setSessionToken(token);
    }

    @Override
    public String getSessionToken() {
        return tokenStore.getToken();
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing the token makes writeChunk fetch an OAuth token again. The endpoints are
        // reapplied only when oauthEnabled is set.
        tokenStore.clear();
        if (oauthEnabled) {
            oauth.setEndpoints("https://accounts.google.com/o/oauth2/auth",
                    "https://accounts.google.com/o/oauth2/token",
                    "https://www.googleapis.com/auth/cloud-platform");
            oauth.getSettings().setGrantType(1);
        }
    }

    @Override
    protected String getConfigValue(ConfigProperty prop) throws AuthException {
        // Order matters. Access and secret keys are handled first, and the listed names are
        // rejected with code 202 before OAuth can claim them. Only then is OAuth asked, followed
        // by LogLevel and the base class.
        if (prop.is("AccessKey")) {
            if (prop.isGet()) {
                return getAccessKey();
            } else {
                setAccessKey(prop.getValue());
            }
        } else if (prop.is("SecretKey")) {
            if (prop.isGet()) {
                return getSecretKey();
            } else {
                setSecretKey(prop.getValue());
            }
        } else if (
                prop.is("CopyPartRange") ||
                prop.is("EnableTransferAcceleration") ||
                prop.is("ProductToken") ||
                prop.is("ResponseCacheControl") ||
                prop.is("ResponseContentDisposition") ||
                prop.is("ResponseContentEncoding") ||
                prop.is("ResponseContentLanguage") ||
                prop.is("ResponseContentType") ||
                prop.is("ResponseExpires") ||
                prop.is("SessionToken") ||
                prop.is("UserToken") ||
                prop.is("UseServerSideEncryption") ||
                prop.is("UseTransferAcceleration")
        ) {
            throw new AuthException(202, "Unknown config property name \"" +
              prop.getName() + "\".");
        } else if (oauth != null && oauth.handles(prop)) { // oauth只对特定属性名进行验证
            return oauth.config(prop);
        } else if (prop.is("LogLevel")) {
            if (prop.isGet()) {
                return super.getConfigValue(prop);
            } else {
                // A LogLevel set goes to the OAuth client and to the base class.
                oauth.config(prop);
                return super.getConfigValue(prop);
            }
        } else {
            return super.getConfigValue(prop);
        }

        // Reached only by the set paths for AccessKey and SecretKey.
        return "";
    }

    @Override
    protected void writeChunk(String dataKey, int bucketType, byte[] data, int dataOffset, boolean finalChunk) {
        // The token is passed through super.setSessionToken, which leaves tokenStore empty. This
        // check therefore runs again for each chunk, and the token is refreshed only when it has
        // expired.
        if (oauth.isEnabled() && // oauth认证
                tokenStore.length() == 0) {
            if (oauth.isExpired()) { // 令牌过期
                oauth.authorize(false);
            }

            super.setSessionToken(oauth.getAccessToken());
        }
        super.writeChunk(dataKey, bucketType, data, dataOffset, finalChunk);
    }

    @Override
    public void onStatus(int count, int performance, boolean[] permanentChoice) {
        if (listener != null) {
            listener.onStatus(count, performance, permanentChoice);
        }
    }
}
