package AlvaTia;

/**
 * Provides firewall settings for connections through MongoDB driver.
 */
public class FirewallConfig extends BaseEntity {
    private boolean connected = false;
    private String authorization = "";
    private String host = "";
    private String password = "";
    private int port = 0;
    private int type = 0;
    private String user = "";
    private boolean autoDetect = false;
    private String authSource = "";
    private String authMechanism = "";
    private boolean autoConnect = true;
    private boolean secure = false;

    /**
     * Provides a firewall authorization.
     *
     * @return firewall auth.
     */
    public String getAuthorization() {
        return authorization;
    }

    /**
     * Provides a firewall host.
     *
     * @return firewall host.
     */
    public String getHost() {
        return host;
    }

    /**
     * Provides a firewall password.
     *
     * @return firewall password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Provides a firewall port.
     *
     * @return firewall port.
     */
    public int getPort() {
        return port;
    }

    /**
     * Provides a type of firewall (0 means none, 1 means HTTP proxy).
     *
     * @return firewall type.
     */
    public int getType() {
        return type;
    }

    /**
     * Provides a firewall user.
     *
     * @return firewall user.
     */
    public String getUser() {
        return user;
    }

    /**
     * Provides a firewall connection flag.
     *
     * @return firewall connection flag.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Provides a firewall autoDetect flag.
     *
     * @return firewall autoDetect flag.
     */
    public boolean isAutoDetect() {
        return autoDetect;
    }

    /**
     * Provides a firewall secure flag.
     *
     * @return secure flag.
     */
    public boolean isSecure() {
        return secure;
    }

    /**
     * Gets the authentication source.
     *
     * @return authSource connection source
     */
    public String getAuthSource() {
        return authSource;
    }

    /**
     * Gets the name of the authentication protocol to use
     *
     * @return authMechanism protocol authMechanism
     */
    public String getAuthMechanism() {
        return authMechanism;
    }

    /**
     * Sets the Firewall Authorization.
     *
     * @param value encoded
     */
    public void setAuthorization(String value) throws AuthException {
        if (this.connected)
            throw new AuthException(211, "Cannot change Firewall Authorization while connected.");
        authorization = value != null ? value : "";
    }

    /**
     * Sets the Firewall Host.
     *
     * @param value host
     */
    public void setHost(String value) {
        if (this.connected)
            throw new AuthException(211, "Cannot change Firewall Host while connected.");
        host = value != null ? value : "";
    }

    /**
     * Sets the Firewall Password.
     *
     * @param value password
     */
    public void setPassword(String value) {
        if (this.connected)
            throw new AuthException(211, "Cannot change Firewall Password while connected.");
        password = value != null ? value : "";
        encodeAuthorization();
    }

    /**
     * Sets the Firewall Port.
     *
     * @param value port
     */
    public void setPort(int value) {
        if (this.connected)
            throw new AuthException(211, "Cannot change Firewall Port while connected.");
        port = value;
    }

    /**
     * Sets the Firewall Type; if no port is set yet, a default port for the type is chosen.
     *
     * @param value 0 for none, 1 for HTTP proxy, other values use port 1080 by default.
     */
    public void setType(int value) {
        if (this.connected)
            throw new AuthException(211, "Cannot change Firewall Type while connected.");
        type = value;
        if (port == 0 && type != 0)
            port = type == 1
                    ? 80
                    : 1080;
    }

    /**
     * Sets the Firewall User.
     *
     * @param value user
     */
    public void setUser(String value) {
        if (this.connected)
            throw new AuthException(211, "Cannot change Firewall User while connected.");
        user = value != null ? value : "";
        encodeAuthorization();
    }

    /**
     * Sets the Firewall autoDetect flag.
     *
     * @param value true if autoDetect enabled
     */
    public void setAutoDetect(boolean value) {
        if (value && !NameUtil.isAvailable(Platform.ANDROID))
            throw new AuthException(702, "Automatic firewall detection functionality is not available in android.");
        if (this.connected)
            throw new AuthException(211, "Cannot change Firewall AutoDetect while connected.");
        autoDetect = value;
    }

    /**
     * Sets the Firewall authSource.
     *
     * @param value authSource
     */
    public void setAuthSource(String value) {
        authSource = value;
    }

    /**
     * Sets the Firewall authMechanism.
     *
     * @param value authMechanism
     */
    public void setAuthMechanism(String value) {
        authMechanism = value;
    }

    private void encodeAuthorization() {
        if (user.length() == 0 && password.length() == 0) {
            authorization = "";
            return;
        }
        PayloadEncoder codec = new PayloadEncoder(null, new Object());
        codec.setMode(1);
        codec.setLimit(0xffff);
        codec.setInput(NameUtil.toUtf8Bytes(
                user + ":" + password));
        try {
            codec.setFlags(2);
        } catch (AuthException ae) {}
        authorization = NameUtil.toBase64(codec.getOutput());
    }

    /**
     * Returns the autoConnect flag.
     *
     * @return autoConnect flag
     */
    public boolean isAutoConnect() {
        return autoConnect;
    }

    /**
     * Sets the autoConnect flag.
     *
     * @param value flag
     */
    public void setAutoConnect(boolean value) {
        autoConnect = value;
    }

    /**
     * Sets the firewall connection status.
     *
     * @param value connected status.
     */
    public void setConnected(boolean value) {
        connected = value;
    }

    /// <summary>
    /// Checks authorization equality.
    /// </summary>
    /// <param name="obj"></param>
    /// <returns>True if Firewall config is equal.</returns>
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof FirewallConfig))
            return false;
        FirewallConfig other = (FirewallConfig) obj;
        return authorization.equals(other.authorization)
                && host.equals(other.host)
                && password.equals(other.password)
                && user.equals(other.user)
                && authSource.equals(other.authSource)
                && authMechanism.equals(other.authMechanism)
                && autoDetect == other.autoDetect
                && port == other.port
                && type == other.type
                && autoConnect == other.autoConnect;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(authorization, host, password, user, authSource,
                authMechanism, autoDetect, port, type, autoConnect);
    }
}
