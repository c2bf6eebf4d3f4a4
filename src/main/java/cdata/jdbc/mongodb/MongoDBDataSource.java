/*
 * Implements a JDBC DataSource that holds only a connection URL and opens each connection through
 * a fresh MongoDBDriver. Credentials given to getConnection are passed to the driver as Properties
 * under the user and password keys. getReference records the concrete class name and the URL, so
 * MongoDBDataSourceObjectFactory can rebuild an equivalent object from a naming service.
 */
package cdata.jdbc.mongodb;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

public class MongoDBDataSource implements Referenceable, DataSource {
    /**
     * Named in every Reference so the naming service knows which factory rebuilds this object.
     */
    private static final String factoryClassName = MongoDBDataSourceObjectFactory.class.getName();
    public static final String REF_NAME_CLASS = "class";
    public static final String REF_NAME_URL = "_url";
    public static final String PROPERTY_NAME_USER = "user";
    public static final String PROPERTY_NAME_PWD = "password";
    /**
     * May be null; it is passed unchanged to MongoDBDriver.connect, and the no-argument
     * constructor leaves it null until setUrl or setURL is called.
     */
    private String url;
    private PrintWriter logWriter;

    public MongoDBDataSource() {
        this((String)null);
    }

    public MongoDBDataSource(String url) {
        this.url = url;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return this.getConnection((String)null, (String)null);
    }

    @Override
    public Connection getConnection(String userName, String password) throws SQLException {
        Properties props = new Properties();
        // Only non-null credentials are set, because Properties rejects null values;
        // getConnection() with no arguments therefore adds neither key.
        if (password != null) {
            props.setProperty("password", password);
        }

        if (userName != null) {
            props.setProperty("user", userName);
        }

        // A new driver instance is created on every call; this class keeps no state between
        // connections.
        MongoDBDriver driver = new MongoDBDriver();
        return driver.connect(this.url, props);
    }

    public void setRTK(String rtk) {
        MongoDBDriver.setRTK(rtk);
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return this.logWriter;
    }

    @Override
    public void setLogWriter(PrintWriter logWriter) throws SQLException {
        this.logWriter = logWriter;
    }

    @Override
    public void setLoginTimeout(int second) throws SQLException {
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return 0;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return null;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Succeeds when iface is this class or one of its supertypes, such as DataSource or
        // Referenceable; any other interface raises SQLException.
        if (iface.isAssignableFrom(this.getClass())) {
            return iface.cast(this);
        } else {
            throw new SQLException("Cannot unwrap to " + iface.getName());
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    @Override
    public Reference getReference() {
        // The runtime class is stored, including subclasses such as
        // MongoDBConnectionPoolDataSource, which is how the factory picks the pooled variant; a
        // null url is stored as is and is rejected when the factory reads it back.
        Reference ref = new Reference(this.getClass().getName(), factoryClassName, (String)null);
        ref.add(new StringRefAddr("class", this.getClass().getName()));
        ref.add(new StringRefAddr("_url", this.url));
        return ref;
    }

    /**
     * getUrl/setUrl and getURL/setURL are aliases for the same field, so either bean-property
     * spelling configures it.
     */
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getURL() {
        return this.url;
    }

    public void setURL(String url) {
        this.url = url;
    }
}
