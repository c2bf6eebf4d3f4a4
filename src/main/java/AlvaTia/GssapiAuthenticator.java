package AlvaTia;

import java.security.PrivilegedAction;

import javax.security.auth.Subject;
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

    public byte[] acceptToken(final byte[] challenge) {
        try {
            final byte[] input = challenge;
            final AuthException[] errors = new AuthException[]{null};
            final byte[] response = Subject.doAs(loginContext.getSubject(),
                    new PrivilegedAction<byte[]>() {
                        @Override
                        public byte[] run() {
                            return this.accept();
                        }

                        public byte[] accept() {
                            try {
                                if (context == null) {
                                    GSSManager manager = GSSManager.getInstance();
                                    context = manager.createContext((GSSCredential) null);
                                }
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

    public boolean isEstablished() {
        return context != null && context.isEstablished();
    }
}
