package AlvaTia;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * java.sql.Driver over a product: accepts the product's URLs and opens a Connection2 from the
 * URL's properties, which the component factory turns into the product's JDBC connection.
 */
public class BaseDriver implements Driver {
    private final MongoDriver driver;

    public BaseDriver(MongoDriver driver) {
        this.driver = driver;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!this.acceptsURL(url)) {
            return null;
        }
        Connection2 connection = new Connection2(url.substring(this.driver.getUrlPrefix().length()), info);
        Connection2 idle = ConnectionManager.getInstance().take(connection); // UseConnectionPooling=true
        if (idle != null) {
            return ConnectionHelper.getComponentFactory().createConnection(idle);
        }
        try {
            connection.open();
        } catch (Exception ex) {
            try {
                connection.close();
            } catch (Exception closeError) {
                ex.addSuppressed(closeError);
            }
            throw ConnectionHelper.wrapException(ex);
        }
        return ConnectionHelper.getComponentFactory().createConnection(connection);
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return StringUtils.startsWith(url, this.driver.getUrlPrefix(), true);
    }

    /** The documented properties, with the value given in the URL or info, or else the default. */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        Connection2 given = new Connection2(this.acceptsURL(url) ? url.substring(this.driver.getUrlPrefix().length()) : "", info);
        ArrayList<DriverPropertyInfo> result = new ArrayList<DriverPropertyInfo>();
        PropertyDefinitions props = ProductRegistry.getPropertyDefinitions(url);
        while (props.next()) {
            if (!props.isVisible()) {
                continue;
            }
            String value = given.getProperty(props.get(0));
            DriverPropertyInfo property = new DriverPropertyInfo(props.get(0), value == null ? props.get(3) : value);
            property.description = props.get(5);
            property.required = "true".equalsIgnoreCase(props.get(6));
            if (!StringUtils.isEmpty(props.get(4))) {
                property.choices = StringUtils.split(props.get(4), ",");
            }
            result.add(property);
        }
        return result.toArray(new DriverPropertyInfo[0]);
    }

    @Override
    public int getMajorVersion() {
        return StringUtils.parseInt(StringUtils.split(ProductInfo.get("Version"), ".")[0], 0);
    }

    @Override
    public int getMinorVersion() {
        return StringUtils.parseInt(StringUtils.split(ProductInfo.get("Version"), ".")[1], 0);
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver does not log through java.util.logging.");
    }
}
