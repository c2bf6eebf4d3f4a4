package AlvaTia;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The driver-side connection: its properties, read from the connection string and the JDBC info,
 * its settings, and its link to the MongoDB server.
 */
public class Connection2 extends ConnectionSettings2 {
    private static LoggerFactoryAdapter loggerFactory;
    private static TokenStoreFactoryAdapter tokenStoreFactory;
    private static OAuthTokenRefreshAdapter oAuthTokenRefresh;

    /** The connection properties, by lower-case name. */
    public final Hashtable<String, Object> properties = new Hashtable<String, Object>();

    private final ReadLevel readLevel = ReadLevel.DEFAULT.copy();
    private SchemaProvider schemaProvider;
    /** The socket to the server; the provider (MongoConnection3) will own it once it is built. */
    private MongoConnection2 connection;

    /**
     * Reads "name=value;name=value" (a value may be quoted with ' or "), then the info, whose
     * entries win over the string's.
     */
    public Connection2(String connectionString, Properties info) {
        int i = 0;
        int n = connectionString.length();
        while (i < n) {
            int eq = connectionString.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String name = connectionString.substring(i, eq).trim();
            int start = eq + 1;
            while (start < n && connectionString.charAt(start) == ' ') {
                start++;
            }
            String value;
            if (start < n && (connectionString.charAt(start) == '\'' || connectionString.charAt(start) == '"')) {
                int close = connectionString.indexOf(connectionString.charAt(start), start + 1);
                if (close < 0) {
                    close = n;
                }
                value = connectionString.substring(start + 1, close);
                int semi = connectionString.indexOf(';', close);
                i = semi < 0 ? n : semi + 1;
            } else {
                int semi = connectionString.indexOf(';', start);
                value = connectionString.substring(start, semi < 0 ? n : semi).trim();
                i = semi < 0 ? n : semi + 1;
            }
            if (name.startsWith(";")) {
                name = name.substring(1).trim();
            }
            if (name.length() > 0) {
                this.setProperty(name, value);
            }
        }
        if (info != null) {
            for (Map.Entry<Object, Object> entry : info.entrySet()) {
                this.setProperty(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        this.setProperty("_userconnection", connectionString);
        if (!StringUtils.isBlank(this.getProperty("DateTimeStringFormat"))) {
            this.readLevel.setDateTimeFormat(this.getProperty("DateTimeStringFormat"));
        }
        this.readLevel.setConvertDateTimeToGmt(StringUtils.toBoolean(this.getProperty("convertdatetimetogmt"), false));
    }

    public static void setLoggerFactory(LoggerFactoryAdapter factory) {
        loggerFactory = factory;
    }

    public static void setTokenStoreFactory(TokenStoreFactoryAdapter factory) {
        tokenStoreFactory = factory;
    }

    public static void setOAuthTokenRefresh(OAuthTokenRefreshAdapter refresh) {
        oAuthTokenRefresh = refresh;
    }

    @Override
    public String getProperty(String name) {
        Object value = this.properties.get(name.toLowerCase());
        return value == null ? null : value.toString();
    }

    public void setProperty(String name, Object value) {
        if (value == null) {
            this.properties.remove(name.toLowerCase());
        } else {
            this.properties.put(name.toLowerCase(), value);
        }
    }

    /** The date-time settings of the connection. */
    public ReadLevel getReadLevel() {
        return this.readLevel;
    }

    public void setSchemaProvider(SchemaProvider provider) {
        this.schemaProvider = provider;
    }

    /** Connections with the same pool key may share a pool. */
    public String getPoolKey() {
        return this.getProperty("_userconnection");
    }

    /** Opens the connection to the server the properties name. */
    public void open() throws Exception {
        ConnectionConfig config = ConnectionConfig.fromProperties(this);
        config.validate();
        this.connection = new MongoConnection2(this, this.getLogger(), config, this.getPoolKey());
        this.connection.open();
    }

    /** Asks the server for its hello status; fails when the server does not answer it. */
    public void test() throws Exception {
        if (this.connection == null || !this.connection.isOpen()) {
            throw new DriverException("Connection2", "The connection is not open.");
        }
        MongoMessageWriter writer = new MongoMessageWriter(this.connection.getSettings());
        writer.beginCommand("hello");
        writer.writeHello();
        writer.finishMessage();
        new ReplyReader(this.connection).executeStreaming(writer);
    }

    public void close() throws Exception {
        if (this.connection != null) {
            this.connection.close();
        }
    }
}
