/*
 * Wraps a Connection2 in a JDBC connection whose session is a MongoSession built from that same
 * Connection2, and adds driver-specific operations. testConnection runs the Connection2 check
 * inside an ExecutionScope that is closed on every path. run obtains a Kerberos token and stores
 * it as a connection property, which is why the class also implements PrivilegedExceptionAction.
 * Schema definitions and raw properties are pushed down to the Connection2, while the static
 * helpers register user functions and clear connection pools, turning their failures into
 * SQLException.
 */
package cdata.jdbc.mongodb;

import AlvaTia.FunctionRegistry;
import AlvaTia.StringUtils;
import AlvaTia.ExceptionFormatter;
import AlvaTia.ExecutionScope;
import AlvaTia.Connection2;
import AlvaTia.SchemaDefinitionAdapter;
import AlvaTia.BaseConnection;
import AlvaTia.ObjectSchemaDefinitionAdapter;
import AlvaTia.DriverSession;
import AlvaTia.Messages;
import AlvaTia.SchemaProvider;
import AlvaTia.UserFunction;
import AlvaTia.MongoSession;
import AlvaTia.ConnectionHelper;
import AlvaTia.ConnectionManager;

import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class MongoDBConnection extends BaseConnection implements PrivilegedExceptionAction<Boolean>, Connection {
    /**
     * The same Connection2 handed to the MongoSession in the constructor; testConnection and the
     * typed setSchemaDefinition use it directly.
     */
    private Connection2 connection;

    public MongoDBConnection(Connection2 connection) {
        super(new MongoSession(connection));
        this.connection = connection;
    }

    /**
     * Runs the Connection2 test inside an ExecutionScope and rethrows any failure unchanged.
     */
    public void testConnection() throws Exception {
        ExecutionScope stmt = ExecutionScope.open();
        Throwable primary = null;

        try {
            this.connection.test();
        } catch (Throwable t) {
            primary = t;
            throw t;
        } finally {
            if (stmt != null) {
                if (primary != null) {
                    try {
                        stmt.close();
                    } catch (Throwable suppressed) {
                        primary.addSuppressed(suppressed);
                    }
                } else {
                    stmt.close();
                }
            }
        }
    }

    /**
     * Null removes any schema provider; otherwise the definition is wrapped in a
     * SchemaDefinitionAdapter and installed as the provider.
     */
    public void setSchemaDefinition(ISchemaDefinition schemaDefinition) {
        if (schemaDefinition == null) {
            this.connection.setSchemaProvider((SchemaProvider)null);
        } else {
            this.connection.setSchemaProvider(new SchemaDefinitionAdapter(schemaDefinition));
        }

    }

    // Requests a SPNEGO token for the configured Kerberos SPN and stores it as a connection property.
    @Override
    public Boolean run() throws Exception {
        // Implementing PrivilegedExceptionAction lets this method run under Subject.doAs, and the
        // null credential passed to createContext asks GSS for the default initiator credentials
        // of that context.
        ExecutionScope stmt = ExecutionScope.open();
        Throwable primary = null;
        Boolean result;

        try {
            Connection2 conn = ((DriverSession)this.getImpl()).getConnection();

            try {
                String kerberosSpn = StringUtils.defaultIfNull(conn.getProperty("kerberosspn"), "");
                // The target is the host-based service name formed by HTTP@ followed by the
                // configured SPN.
                GSSName acceptorName = GSSManager.getInstance().createName("HTTP@" + kerberosSpn, GSSName.NT_HOSTBASED_SERVICE, new Oid("1.3.6.1.5.5.2"));
                GSSContext context = GSSManager.getInstance().createContext(acceptorName, new Oid("1.3.6.1.5.5.2"), null, 0);
                byte[] token;
                try {
                    // These flags must be requested before initSecContext, because GSS-API reads them
                    // when the first token is produced.
                    context.requestMutualAuth(true);
                    context.requestConf(true);
                    context.requestInteg(true);
                    context.requestReplayDet(true);
                    context.requestSequenceDet(true);
                    // Empty input marks the first leg, so the returned token is the initial one for
                    // the service; no reply token is processed here.
                    token = context.initSecContext(new byte[0], 0, 0);
                } finally {
                    context.dispose();
                }
                // The raw token bytes are stored as Base64 text under the kerberostoken property.
                conn.setProperty("kerberostoken", StringUtils.toBase64(token));
                if (conn.getLogger() != null) {
                    conn.getLogger().log(3, Messages.KERBEROS, "Successfully obtained Kerberos Token. KerberosSPN={0}", new Object[]{kerberosSpn});
                }

                result = true;
            } catch (Exception ex) {
                if (conn.getLogger() != null) {
                    conn.getLogger().logException(3, Messages.KERBEROS, ex);
                }

                // The failure is logged when a logger exists and then rethrown, so result stays
                // unset and the return below is reached only on success.
                throw ex;
            }
        } catch (Throwable t) {
            primary = t;
            throw t;
        } finally {
            if (stmt != null) {
                if (primary != null) {
                    try {
                        stmt.close();
                    } catch (Throwable suppressed) {
                        primary.addSuppressed(suppressed);
                    }
                } else {
                    stmt.close();
                }
            }
        }

        return result;
    }

    /**
     * Writes straight to the Connection2 behind this session; the value is passed as an Object
     * with no conversion here.
     */
    public void setConnectionProperty(String paramname, Object value) {
        ((DriverSession)this.getImpl()).getConnection().setProperty(paramname, value);
    }

    /**
     * Like the typed overload, but accepts an object of any type through
     * ObjectSchemaDefinitionAdapter and reaches the Connection2 through the session instead of the
     * field.
     */
    public void setSchemaDefinition(Object schemaDefinition) {
        Connection2 conn2 = ((DriverSession)this.getImpl()).getConnection();
        if (schemaDefinition == null) {
            conn2.setSchemaProvider((SchemaProvider)null);
        } else {
            conn2.setSchemaProvider(new ObjectSchemaDefinitionAdapter(schemaDefinition));
        }

    }

    /**
     * Registration is static and not tied to this connection; any failure is formatted and
     * rethrown as SQLException.
     */
    public static void registerFunction(UserFunction function) throws SQLException {
        try {
            FunctionRegistry.register(function);
        } catch (Exception ex) {
            throw ConnectionHelper.createException(ExceptionFormatter.format(ex));
        }
    }

    public static void clearPool(DriverSession dataSourceImpl) throws SQLException {
        try {
            // A null session, or one without a Connection2, is a no-op; otherwise only the pool
            // matching that connection's pool key is cleared.
            if (dataSourceImpl != null && dataSourceImpl.getConnection() != null) {
                ConnectionManager.getInstance().clearPool(dataSourceImpl.getConnection().getPoolKey());
            }

        } catch (Exception ex) {
            throw ConnectionHelper.wrapException(ex);
        }
    }

    /**
     * Resolves the driver session behind a JDBC Connection and clears that session's pool.
     */
    public static void clearPool(Connection connection) throws SQLException {
        clearPool((DriverSession)ConnectionHelper.getImpl(connection));
    }

    /**
     * Clears every pool held by the shared ConnectionManager, with failures wrapped as
     * SQLException.
     */
    public static void clearAllPools() throws SQLException {
        try {
            ConnectionManager.getInstance().clearAllPools();
        } catch (Exception ex) {
            throw ConnectionHelper.wrapException(ex);
        }
    }
}
