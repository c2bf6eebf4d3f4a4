/*
 * Accepts Kerberos GSS-API tokens on the acceptor side and returns the reply token for each one.
 * The first acceptToken call logs in through JAAS with an inline Krb5LoginModule configuration,
 * whose callback handler supplies the stored user name and password. Every call then runs inside
 * that login's Subject, creating one GSSContext on first use and feeding each token to it. The
 * login and the context are kept across calls, so the user name and password must be set before
 * the first token, and isEstablished reports when the exchange is complete.
 */
package AlvaTia;

import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

class GssapiAuthenticator {
    private GSSContext context = null;
    private LoginContext loginContext = null;
    private String serviceName = "";
    private String hostName = "";
    private String userName = "";
    private String password = "";

    public void setUserName(String value) {
        userName = value;
    }

    public void setPassword(String value) {
        password = value;
    }

    /**
     * Failures from login or from acceptSecContext are wrapped in an AuthException with code 0 and
     * the original exception as cause.
     */
    public byte[] acceptToken(final byte[] challenge) {
        try {
            // The LoginContext is built only while the field is null; once it is assigned, later
            // calls skip this block and reuse it.
            if (loginContext == null) {
                // the acceptor logs in as the set user with the set password, keeping its keys
                final Map<String, String> options = new HashMap<String, String>();
                options.put("storeKey", "true");
                options.put("isInitiator", "false");
                loginContext = new LoginContext(KerberosLogin.class.getName(), null, new CallbackHandler() {
                    public void handle(Callback[] callbacks) {
                        for (int i = 0; i < callbacks.length; i++) {
                            if (callbacks[i] instanceof NameCallback) {
                                ((NameCallback) callbacks[i]).setName(userName);
                            } else if (callbacks[i] instanceof PasswordCallback) {
                                ((PasswordCallback) callbacks[i]).setPassword(password.toCharArray());
                            }
                        }
                    }
                }, new Configuration() {
                    // The requested name is ignored: every lookup gets a single required
                    // Krb5LoginModule entry with the options above.
                    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                        return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
                    }
                });
                loginContext.login();
            }
            final byte[] input = challenge;
            // PrivilegedAction.run cannot throw checked exceptions, so a failure is parked in this
            // one-slot array and rethrown after doAs returns.
            final AuthException[] errors = new AuthException[]{null};
            final byte[] response = Subject.doAs(loginContext.getSubject(),
                    new PrivilegedAction<byte[]>() {
                        @Override
                        public byte[] run() {
                            return this.accept();
                        }

                        public byte[] accept() {
                            try {
                                // Null credentials make the context use the default acceptor
                                // credentials of the current Subject; later tokens continue the
                                // same context.
                                if (context == null) {
                                    GSSManager manager = GSSManager.getInstance();
                                    context = manager.createContext((GSSCredential) null);
                                }
                                // As defined by GSSContext, the result is null when no token needs
                                // to go back to the peer.
                                return context.acceptSecContext(input, 0, input.length);
                            } catch (Exception e) {
                                errors[0] = new AuthException(e, 0, e.getMessage());
                            }
                            return null;
                        }
                    }
            );
            if (errors[0] != null)
                throw errors[0];
            return response;
        } catch (Exception e) {
            throw new AuthException(e, 0, e.getMessage());
        }
    }

    /**
     * Returns false until the first token has created a context.
     */
    public boolean isEstablished() {
        return context != null && context.isEstablished();
    }
}
