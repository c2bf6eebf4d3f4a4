/*
 * Serves as the JDBC entry point and hands connection work to a MongoDriver held by BaseDriver.
 * Loading the class sets the component factory and message language, then registers one shared
 * instance with DriverManager, tracked in registeredDriver. Static setters install process-wide
 * hooks on Connection2 and the ThreadPool, while other statics report product information and
 * property definitions. The error helpers read the exception chained to an SQLException through
 * reflection, so they work without the caller knowing that exception's type.
 */
package cdata.jdbc.mongodb;

import AlvaTia.OAuthTokenRefreshAdapter;
import AlvaTia.Connection2;
import AlvaTia.FeatureSettings;
import AlvaTia.TokenStoreFactoryAdapter;
import AlvaTia.LoggerFactoryAdapter;
import AlvaTia.LicenseUtils;
import AlvaTia.ThreadPool;
import AlvaTia.PropertyDefinitions;
import AlvaTia.BaseDriver;
import AlvaTia.MongoDBComponentFactory;
import AlvaTia.ProductRegistry;
import AlvaTia.FeatureOption;
import AlvaTia.MongoDriver;
import AlvaTia.MessageBundles;
import AlvaTia.ProductInfo;
import AlvaTia.ConnectionHelper;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ThreadFactory;

public class MongoDBDriver extends BaseDriver implements Driver {
    /**
     * Set only by register and cleared only by deregister, so it is non-null just while this
     * class's own instance is registered.
     */
    private static Driver registeredDriver = null;

    /**
     * Each instance gets its own MongoDriver, and MongoDBDataSource creates one instance per
     * connection.
     */
    public MongoDBDriver() throws SQLException {
        super(new MongoDriver());
    }

    public static void register() throws SQLException {
        // A repeated call does nothing, so the static initializer and explicit calls together
        // still register only one instance.
        if (!isRegistered()) {
            registeredDriver = new MongoDBDriver();
            DriverManager.registerDriver(registeredDriver);
        }

    }

    /**
     * Removes only the instance this class registered; drivers registered elsewhere stay in
     * DriverManager.
     */
    public static void deregister() throws SQLException {
        if (isRegistered()) {
            DriverManager.deregisterDriver(registeredDriver);
            registeredDriver = null;
        }

    }

    public static boolean isRegistered() {
        return registeredDriver != null;
    }

    public static void setRTK(String runtimeKey) {
        // Stored in MongoDriver's static field, so the key applies to every driver instance in the
        // process.
        MongoDriver.runtimeKey = runtimeKey;
    }

    public static String getRTK() throws Exception {
        String rtk = MongoDriver.runtimeKey;
        // Falls back to LicenseUtils when no key was set, and returns an empty string rather than
        // null when neither source has a key.
        if (rtk == null) {
            int[] result = new int[1];
            rtk = LicenseUtils.readRuntimeKey(15, (new MongoDBDriver()).getClass(), result);
        }

        return rtk == null ? "" : rtk;
    }

    public static boolean checkRTK(String key) {
        // True only when LicenseUtils reports status 0 for the key; no class is passed for this
        // check.
        return LicenseUtils.checkRuntimeKey(15, (Class)null, key) == 0;
    }

    public static void setCustomizedLoggerFactory(Object obj) throws SQLException {
        // Null is rejected with an unchecked IllegalArgumentException before anything changes;
        // adapter or install failures arrive as SQLException.
        if (obj == null) {
            throw new IllegalArgumentException("Cannot assign null customized logger factory on connection");
        } else {
            try {
                Connection2.setLoggerFactory(new LoggerFactoryAdapter(obj));
            } catch (Exception ex) {
                throw ConnectionHelper.wrapException(ex);
            }
        }
    }

    public static void setTokenStoreFactory(Object obj) throws SQLException {
        // Follows the same pattern as the logger factory setter: the object is adapted and
        // installed globally on Connection2.
        if (obj == null) {
            throw new IllegalArgumentException("Cannot assign null token store factory on connection");
        } else {
            try {
                Connection2.setTokenStoreFactory(new TokenStoreFactoryAdapter(obj));
            } catch (Exception ex) {
                throw ConnectionHelper.wrapException(ex);
            }
        }
    }

    public static void setOAuthTokenRefresh(Object obj) throws SQLException {
        if (obj == null) {
            throw new IllegalArgumentException("Cannot assign null OAuth refresher on connection");
        } else {
            try {
                Connection2.setOAuthTokenRefresh(new OAuthTokenRefreshAdapter(obj));
            } catch (Exception ex) {
                throw ConnectionHelper.wrapException(ex);
            }
        }
    }

    public static void setThreadFactory(ThreadFactory threadFactory) {
        // Changes how the shared ThreadPool creates threads for every connection in the process.
        ThreadPool.INSTANCE.setThreadFactory(threadFactory);
    }

    public Connection connect(String url) throws SQLException {
        // Overload that passes no extra connection properties.
        return this.connect(url, new Properties());
    }

    public static Hashtable getInformation(String mode) {
        Hashtable information = new Hashtable();
        information.put("Product", ProductInfo.get("Product"));
        information.put("Version", ProductInfo.get("Version"));
        information.put("Datasource", ProductInfo.get("Datasource"));
        information.put("NodeId", ProductInfo.get("NodeId"));
        information.put("HelpURL", ProductInfo.get("HelpURL"));
        information.put("SKU", ProductInfo.get("SKU"));
        information.put("Location", ProductInfo.get("Location"));
        information.put("Environment", ProductInfo.get("Environment"));
        information.put("EnterpriseHubVersion", ProductInfo.get("EnterpriseHubVersion"));
        information.put("AppCfg", ProductInfo.get("AppCfg"));
        information.put("MarketingCategory", ProductInfo.get("MarketingCategory"));
        information.put("RealDB", ProductInfo.get("RealDB"));
        // The mode is compared case-insensitively; for example, a mode of "Sync" adds the cache
        // option plus two data sync entries here.
        if ("sync".equalsIgnoreCase(mode)) {
            information.put(FeatureOption.PreferredCacheOptions.toString(), FeatureSettings.DEFAULT.get(FeatureOption.PreferredCacheOptions));
            information.put("DataSyncVersion", ProductInfo.get("DataSyncVersion"));
            information.put("DataSyncCategory", ProductInfo.get("DataSyncCategory"));
        }

        // License details are only reported outside the hosted and sync modes.
        boolean nsk = !"cloudhub".equalsIgnoreCase(mode) & !"enterprisehub".equalsIgnoreCase(mode) & !"sync".equalsIgnoreCase(mode);
        // With a null mode, every equalsIgnoreCase call is false, so nsk is true and License is
        // included.
        if (nsk) {
            information.put("License", ProductInfo.get("License"));
        }

        return information;
    }

    public static List<String[]> getPropertyInfo(String url, boolean includeHidden) {
        List<String[]> rows = new ArrayList();
        // The property definitions for the URL are read as a cursor, and the first 18 columns of
        // each definition are copied into one row.
        PropertyDefinitions props = ProductRegistry.getPropertyDefinitions(url);

        while(props.next()) {
            boolean visible = props.isVisible();
            // Hidden definitions are skipped unless includeHidden is true; visible ones are always
            // kept.
            if (!includeHidden && !visible) {
                continue;
            }

            String[] row = new String[]{props.get(0), props.get(1), props.get(2), props.get(3), props.get(4), props.get(5), props.get(6), props.get(7), props.get(8), props.get(9), props.get(10), props.get(11), props.get(12), props.get(13), props.get(14), props.get(15), props.get(16), props.get(17)};
            rows.add(row);
        }

        return rows;
    }

    // Calls the named method on the chained driver exception; returns the default when there is none.
    private static <T> T invokeNextException(SQLException ex, T dflt, String mName, Class mParam, Object mParamValue) {
        // The driver's detailed error is expected as the next exception in the chain; when there
        // is none, the default is returned.
        SQLException next = ex.getNextException();
        if (next == null) {
            return dflt;
        } else {
            Method mContains;
            try {
                // A failed lookup returns the default, so the helpers quietly fall back when the
                // chained exception is some other SQLException.
                mContains = next.getClass().getMethod(mName, mParam);
            } catch (SecurityException securityException) {
                return dflt;
            } catch (NoSuchMethodException noSuchMethodException) {
                return dflt;
            }

            try {
                // The cast is unchecked: T must match the method's return type, such as Boolean
                // for containsErrorSource, or the caller's own cast fails.
                return (T) mContains.invoke(next, mParamValue);
            } catch (Exception invokeException) {
                // Failures inside the called method are not swallowed; they surface as a
                // RuntimeException that keeps the cause.
                throw new RuntimeException("Unable to read information from error wrapper", invokeException);
            }
        }
    }

    public static boolean containsErrorSource(SQLException e, String source) {
        // The method names passed here must match public methods on the chained exception, such as
        // those in IDriverSQLException, because they are found by name.
        return (Boolean)invokeNextException(e, false, "containsErrorSource", String.class, source);
    }

    public static int getErrorCodeFromSource(SQLException e, String source) {
        // Returns -1 when there is no chained error or it lacks this method.
        return (Integer)invokeNextException(e, -1, "getErrorCodeFromSource", String.class, source);
    }

    public static boolean containsErrorCode(SQLException e, int errorCode) {
        // Integer.TYPE makes getMethod find a method with a primitive int parameter; invoke
        // unboxes the boxed errorCode.
        return (Boolean)invokeNextException(e, false, "containsErrorCode", Integer.TYPE, errorCode);
    }

    public static String findErrorProperty(SQLException e, String property) {
        return (String)invokeNextException(e, null, "findErrorProperty", String.class, property);
    }

    public static void visitError(SQLException e, Object visitor) {
        // Any value returned by the visit method is discarded.
        invokeNextException(e, null, "visit", Object.class, visitor);
    }

    public static String formatErrorRecords(SQLException e) {
        // Uses the same reflective lookup as invokeNextException, but for a method with no
        // parameters, and returns null when the chained error or the method is missing.
        SQLException next = e.getNextException();
        if (next == null) {
            return null;
        } else {
            Method mVisit;
            try {
                mVisit = next.getClass().getMethod("formatErrorRecords");
            } catch (SecurityException securityException) {
                return null;
            } catch (NoSuchMethodException noSuchMethodException) {
                return null;
            }

            try {
                return (String)mVisit.invoke(next);
            } catch (Exception invokeException) {
                throw new RuntimeException("Unable to read information from error wrapper", invokeException);
            }
        }
    }

    static {
        // Runs once on class load, before register, so the component factory and language are in
        // place before the registered instance is used.
        ConnectionHelper.setComponentFactory(new MongoDBComponentFactory());
        MessageBundles.setLanguage("en");

        try {
            // Registration is a side effect of loading the class, so loading it by name is enough
            // to make the driver known to DriverManager.
            register();
        } catch (Exception ex) {
        }

    }
}
