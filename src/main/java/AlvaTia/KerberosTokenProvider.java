/*
 * Obtains Kerberos tokens through a JAAS login followed by a GSS-API security context, leaving the
 * actual exchange with the peer to subclasses through processToken, logMessage and the response
 * hooks. buildKerberosToken runs a whole exchange in one static call and disposes its context
 * itself. fetchKerberosToken instead keeps the login and GSS context in fields and stores only the
 * first token. After it, either generateMic, or continueContext followed by wrapSecurityLayer,
 * drives the rest and disposes the context. Both entry points may temporarily set the JVM-wide
 * krb5 realm and KDC system properties and restore them in finally, and their failures surface as
 * AuthException.
 */
package AlvaTia;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

import sun.security.krb5.Config;

@SuppressWarnings("restriction")
abstract class KerberosTokenProvider {	
	
	private static Oid spnegoOid = null;
	private static Oid krb5Oid = null;
	static {
		// Both mechanism identifiers are built once per class load; a GSSException here is
		// swallowed, which leaves the fields null and makes both getters return null.
		try {
			spnegoOid = new Oid("1.3.6.1.5.5.2");
			krb5Oid = new Oid("1.2.840.113554.1.2.2");
		}
		catch (GSSException  e) {
		}
	}
	
	public Oid getSpnegoOid() {
		return spnegoOid;
	}
	
	public Oid getKrb5Oid() {
		return krb5Oid;
	}
	
	/**
	 * Receives the client token to send to the peer and returns the peer's reply; returning null
	 * ends the loop in buildKerberosToken even if the context is not yet established, and no other
	 * method calls it.
	 */
	public abstract byte[] processToken(byte[] token);
	
	/**
	 * The default null makes buildKerberosToken skip the MIC step after the context is
	 * established; an override returns the bytes to be signed.
	 */
	public byte[] getPendingResponse() {
		return null;
	}
	
	/**
	 * Receives the MIC that buildKerberosToken computes over getPendingResponse's bytes; ignored
	 * by default.
	 */
	public void handleResponse(byte[] response) {
	}	
	
	/**
	 * Receives the established context's source principal name in buildKerberosToken; ignored by
	 * default.
	 */
	public void handleMessage(final String msg) {
	}
	
	/**
	 * Sink for progress and error text from both entry points and generateMic; the password itself
	 * is never passed here, only its length.
	 */
	public abstract void logMessage(final String msg);
		
	/**
	 * Set by fetchKerberosToken and read by generateMic, continueContext and wrapSecurityLayer;
	 * generateMic and wrapSecurityLayer reset both fields to null, so each later exchange needs a
	 * fresh fetchKerberosToken first.
	 */
	private LoginContext loginContext = null;
	private GSSContext gssContext = null;
	
	/**
	 * Runs a complete exchange in one call: logs in, loops initSecContext through
	 * provider.processToken until the context is established or processToken returns null, then
	 * signs getPendingResponse's bytes if there are any. The context is disposed and the realm and
	 * KDC properties restored before returning, on success or failure.
	 */
	public static void buildKerberosToken(final KerberosTokenProvider provider, final String userName, final String domain, final String password, 
			final String spn, final String params, String realm, String kdc, final boolean autoSet) {
		StringBuffer sb = new StringBuffer();
    	sb.append("Starting get Kerberos authentication token.").append("\r\n");
    	sb.append("Parameters:").append("\r\n");
    	sb.append("\tname=\"").append(userName).append("\", domain=\"").append(domain).append("\"");
    	sb.append(", password(len)=\"").append(password == null ? "null" : password.length() + "").append("\"");
    	sb.append(", spn=\"").append(spn).append("\", options=\"").append(params).append("\"");
    	sb.append(", realm=\"").append(realm).append("\", kdc=\"").append(kdc).append("\"");
    	sb.append(", autoSet=\"").append(autoSet).append("\"");
    	provider.logMessage(sb.toString());

    	// Previous values are captured before any change so the finally block can put them back; a
    	// null means the property was absent, and it is then cleared rather than set.
    	String oldRealm = System.getProperty("java.security.krb5.realm");
    	boolean hasSetRealm = false;
        String oldKDC = System.getProperty("java.security.krb5.kdc");
        boolean hasSetKDC = false;
        try {
	        String name = toUserPrincipal(userName);
			provider.logMessage("UserName: " + name);
	
			final Map<String, String> options = new HashMap<String, String>();
			{
				// An options string such as "a=1;b=2" becomes {a=1, b=2} for the login module;
				// segments that split into fewer than two parts are dropped, and only the first
				// two parts of each segment are used.
				String []values = NameUtil.split(params, ";", true, false);
				for (int i = 0; i < values.length; i++) {
					String []options_values = NameUtil.split(values[i], "=", true, false);
					if (options_values.length >= 2)
						options.put(options_values[0], options_values[1]);
				}
			}
			
			
	    	try {
				// The JDK Kerberos configuration is read here only for logging; realm and KDC are
				// guessed below only when loading or reading it throws.
				Config config = Config.getInstance();
				provider.logMessage("Realm(config): " + config.getDefaultRealm());
				provider.logMessage("KDC(config): " + config.getKDCList(config.getDefaultRealm()));
	    	}
	    	catch (Throwable e) {
	    		if (autoSet) {
		    		if (NameUtil.isEmpty(realm)) {
		    			if (NameUtil.isEmpty(domain)) {
			    			int pos = name.lastIndexOf("@");
			    			if (pos >= 0)
			    				realm = name.substring(pos + 1);
		    			}
		    			else {
		    				realm = domain;
		    			}
		    		}
	    		
		    		if (NameUtil.isEmpty(kdc)) {
		    			// The KDC is taken from the SPN after its last '/', or after its last '@'
		    			// when there is no '/', so "HTTP/hostA" gives "hostA"; spn must be
		    			// non-null on this path.
		    			int pos = spn.lastIndexOf("/");
		    			if (pos < 0)
		    				pos = spn.lastIndexOf("@");
		    			
		    			if (pos >= 0)
		    				kdc = spn.substring(pos + 1);
		    		}
	    		}
	    	}

			// override the realm
			if (!NameUtil.isEmpty(realm)) {
				// The flag is set before the property so the finally block restores it even when a
				// later step fails.
				hasSetRealm = true;
	        	System.setProperty("java.security.krb5.realm", realm);
	        	provider.logMessage("Realm: " + realm);
			}

	    	// override the kdc (KDC)
			if (!NameUtil.isEmpty(kdc)) {
				hasSetKDC = true;
	        	System.setProperty("java.security.krb5.kdc", kdc);
				provider.logMessage("KDC: " + kdc);
			}	        
	    	
			if (sb != null)
				sb.append("Starting login.").append("\r\n");
			// The configuration name passed here is ignored by the anonymous Configuration below,
			// which returns one REQUIRED Krb5LoginModule entry built from the parsed options for
			// any name.
			LoginContext loginContext = new LoginContext(KerberosLogin.class.getName(), null, new CallbackHandler() {
				public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
			        for (int i = 0; i < callbacks.length; i++) {
			            // The name is supplied only when it is non-empty; the password must be
			            // non-null whenever the module asks for it, because toCharArray is called
			            // on it.
			            if (callbacks[i] instanceof NameCallback && !NameUtil.isEmpty(name)) {
			                NameCallback nameCallback = (NameCallback) callbacks[i];
			                nameCallback.setName(name);
			            }
			            else if (callbacks[i] instanceof PasswordCallback) {
			                PasswordCallback passCallback = (PasswordCallback) callbacks[i];
			                passCallback.setPassword(password.toCharArray());
			            }
			        }
				}
			}, new Configuration() {
				public AppConfigurationEntry[] getAppConfigurationEntry(String cfg) {
					AppConfigurationEntry entry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
					AppConfigurationEntry []entries = new AppConfigurationEntry[] {entry};		    	            	
		            return entries;
				}
				public void refresh() {}
			});
			// Login has to succeed before the GSS context is created, because the context is
			// established under this Subject's credentials through Subject.doAs below.
			loginContext.login();			
			Subject subject = loginContext.getSubject();	
			provider.logMessage("Finished login.");
			
			provider.logMessage("Starting get security context.");
			provider.logMessage("SPN: " + toServicePrincipal(spn));
			// The SPN is converted by toServicePrincipal and created as a host-based service name,
			// and the context uses getKrb5Oid as its mechanism with the default lifetime.
			GSSManager manager = GSSManager.getInstance();

			// create a GSS context
			final GSSContext context = manager.createContext(manager.createName(toServicePrincipal(spn), GSSName.NT_HOSTBASED_SERVICE, provider.getSpnegoOid()),provider.getKrb5Oid(),null,GSSContext.DEFAULT_LIFETIME);
			try {
		        PrivilegedAction action = new PrivilegedAction() {
		            public byte[] performAuth() { 
		            	try {
		                    // All five flags are requested before the first initSecContext call.
		                    context.requestMutualAuth(true);
		                    context.requestConf(true);
		                    context.requestInteg(true);
		                    context.requestReplayDet(true);
		                    context.requestSequenceDet(true);
		                    
		                    byte[] token = new byte[0];
		                    
		                    // The loop starts from an empty input token; each output goes out
		                    // through processToken and the reply becomes the next input, so a null
		                    // reply or an established context ends it.
		                    while (token != null && !context.isEstablished()) {
		                    	token = provider.processToken(context.initSecContext(token, 0, token.length)); 
		                    }
			
		                    if (context.isEstablished()) {
		                    	provider.handleMessage(context.getSrcName().toString());		                    	
		                    	// The MIC uses QOP 0 with privacy requested and is passed to
		                    	// handleResponse; a null pending response skips this step
		                    	// entirely.
		                    	byte[] nextToken = provider.getPendingResponse();
			        				if (nextToken != null) 
			        					provider.handleResponse(context.getMIC(nextToken, 0, nextToken.length, new MessageProp(0, true)));
		                    }
		            	}
		            	catch (GSSException e) {
		            		// This AuthException leaves doAs and is caught by the outer catch,
		            		// which wraps it in a second AuthException.
		            		throw new AuthException(e, 0, "Cannot get Kerberos authentication token.");
		            	}
		            	
		                return null;
		            }
		    		public Object run() {
		    			return performAuth();
		            }
		        };
		        // Runs performAuth as the logged-in Subject so GSS can use its Kerberos
		        // credentials; the result of doAs is not used.
		        Subject.doAs(subject, action);
			}
			finally {
				// Disposed even when the exchange fails, so no context outlives this call.
				context.dispose();
			}	
			provider.logMessage("Finished get security context.");				
        }
        catch (Throwable e) {
        	// Any failure, including login errors and runtime exceptions, is logged and rethrown
        	// as AuthException, and the finally block still restores the properties.
        	provider.logMessage("ERROR: " + e.getMessage());
        	throw new AuthException(e, 0, "Cannot get Kerberos authentication token.");
        }
        finally {
        	provider.logMessage("Finished get Kerberos authentication token.");
		
	        if (hasSetRealm) {
	        	if (oldRealm != null) 
	        		System.setProperty("java.security.krb5.realm", oldRealm);
	        	else
	        		System.clearProperty("java.security.krb5.realm");
	        }
	        
	        if (hasSetKDC) {
	        	if (oldKDC != null)
	        		System.setProperty("java.security.krb5.kdc", oldKDC);
	        	else
	        		System.clearProperty("java.security.krb5.kdc");
	        }	        
		}
	}

	/**
	 * First client token produced by fetchKerberosToken; null until that call gets past
	 * initSecContext.
	 */
	private byte[] token = null;
	/**
	 * MIC produced by generateMic; reset to null at the start of each call and left null when the
	 * context does not become established.
	 */
	private byte[] mic = null;
	
	public byte[] getToken() {
		return token;
	}
	
	public byte[] getMic() {
		return mic;
	}
	
	/**
	 * Starts an exchange but stops after the first token, which goes into the token field; the
	 * login and GSS context stay open in fields for generateMic, continueContext and
	 * wrapSecurityLayer. Parameter parsing and the property override and restore match
	 * buildKerberosToken, but this method never disposes the context.
	 */
	public void fetchKerberosToken(final String userName, final String domain, final String password, 
			final String spn, final String params, String realm, String kdc, final boolean autoSet) {
		StringBuffer sb = new StringBuffer();
    	sb.append("Starting get Kerberos authentication token.").append("\r\n");
    	sb.append("Parameters:").append("\r\n");
    	sb.append("\tname=\"").append(userName).append("\", domain=\"").append(domain).append("\"");
    	sb.append(", password(len)=\"").append(password == null ? "null" : password.length() + "").append("\"");
    	sb.append(", spn=\"").append(spn).append("\", options=\"").append(params).append("\"");
    	sb.append(", realm=\"").append(realm).append("\", kdc=\"").append(kdc).append("\"");
    	sb.append(", autoSet=\"").append(autoSet).append("\"");
    	logMessage(sb.toString());

    	String oldRealm = System.getProperty("java.security.krb5.realm");
    	boolean hasSetRealm = false;
        String oldKDC = System.getProperty("java.security.krb5.kdc");
        boolean hasSetKDC = false;
        try {
	        String name = toUserPrincipal(userName);
			logMessage("UserName: " + name);
	
			final Map<String, String> options = new HashMap<String, String>();
			{
				String []values = NameUtil.split(params, ";", true, false);
				for (int i = 0; i < values.length; i++) {
					String []options_values = NameUtil.split(values[i], "=", true, false);
					if (options_values.length >= 2)
						options.put(options_values[0], options_values[1]);
				}
			}
			
			
	    	try {
				Config config = Config.getInstance();
				logMessage("Realm(config): " + config.getDefaultRealm());
				logMessage("KDC(config): " + config.getKDCList(config.getDefaultRealm()));
	    	}
	    	catch (Throwable e) {
	    		if (autoSet) {
		    		if (NameUtil.isEmpty(realm)) {
		    			if (NameUtil.isEmpty(domain)) {
			    			int pos = name.lastIndexOf("@");
			    			if (pos >= 0)
			    				realm = name.substring(pos + 1);
		    			}
		    			else {
		    				realm = domain;
		    			}
		    		}
	    		
		    		if (NameUtil.isEmpty(kdc)) {
		    			int pos = spn.lastIndexOf("/");
		    			if (pos < 0)
		    				pos = spn.lastIndexOf("@");
		    			
		    			if (pos >= 0)
		    				kdc = spn.substring(pos + 1);
		    		}
	    		}
	    	}

			// override the realm
			if (!NameUtil.isEmpty(realm)) {
				hasSetRealm = true;
	        	System.setProperty("java.security.krb5.realm", realm);
	        	logMessage("Realm: " + realm);
			}

	    	// override the kdc (KDC)
			if (!NameUtil.isEmpty(kdc)) {
				hasSetKDC = true;
	        	System.setProperty("java.security.krb5.kdc", kdc);
				logMessage("KDC: " + kdc);
			}	        
	    	
			if (sb != null)
				sb.append("Starting login.").append("\r\n");
			// Stored in the field because generateMic and continueContext later need its Subject.
			loginContext = new LoginContext(KerberosLogin.class.getName(), null, new CallbackHandler() {
				public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
			        for (int i = 0; i < callbacks.length; i++) {
			            if (callbacks[i] instanceof NameCallback && !NameUtil.isEmpty(name)) {
			                NameCallback nameCallback = (NameCallback) callbacks[i];
			                nameCallback.setName(name);
			            }
			            else if (callbacks[i] instanceof PasswordCallback) {
			                PasswordCallback passCallback = (PasswordCallback) callbacks[i];
			                passCallback.setPassword(password.toCharArray());
			            }
			        }
				}
			}, new Configuration() {
				public AppConfigurationEntry[] getAppConfigurationEntry(String cfg) {
					AppConfigurationEntry entry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
					AppConfigurationEntry []entries = new AppConfigurationEntry[] {entry};		    	            	
		            return entries;
				}
				public void refresh() {}
			});
			loginContext.login();			
			Subject subject = loginContext.getSubject();	
			logMessage("Finished login.");
			
			logMessage("Starting get security context.");
			logMessage("SPN: " + toServicePrincipal(spn));
			GSSManager manager = GSSManager.getInstance();

			// create a GSS context
			gssContext = manager.createContext(manager.createName(toServicePrincipal(spn), GSSName.NT_HOSTBASED_SERVICE, getSpnegoOid()),getKrb5Oid(),null,GSSContext.DEFAULT_LIFETIME);
	        // Unlike buildKerberosToken, initSecContext runs only once here and its output becomes
	        // the token field; no reply is read.
	        PrivilegedAction action = new PrivilegedAction() {
	            public byte[] performAuth() { 
	            	try {
	                    gssContext.requestMutualAuth(true);
	                    gssContext.requestConf(true);
	                    gssContext.requestInteg(true);
	                    gssContext.requestReplayDet(true);
	                    gssContext.requestSequenceDet(true);
	                    
	                    token = new byte[0];
	                    
	                    token = gssContext.initSecContext(token, 0, token.length); 
	            	}
	            	catch (GSSException e) {
	            		throw new AuthException(e, 0, "Cannot get Kerberos authentication token.");
	            	}
	            	
	                return null;
	            }
	    		public Object run() {
	    			return performAuth();
	            }
	        };
	        Subject.doAs(subject, action);
			logMessage("Finished get security context.");	
        }
        catch (Throwable e) {
        	logMessage("ERROR: " + e.getMessage());
        	throw new AuthException(e, 0, "Cannot get Kerberos authentication token.");
        }
        finally {
        	logMessage("Finished get Kerberos authentication token.");
		
	        if (hasSetRealm) {
	        	if (oldRealm != null) 
	        		System.setProperty("java.security.krb5.realm", oldRealm);
	        	else
	        		System.clearProperty("java.security.krb5.realm");
	        }
	        
	        if (hasSetKDC) {
	        	if (oldKDC != null)
	        		System.setProperty("java.security.krb5.kdc", oldKDC);
	        	else
	        		System.clearProperty("java.security.krb5.kdc");
	        }	        
		}
	}
	
	/**
	 * Feeds the server's token to the open context and, when that establishes it, signs message
	 * into mic. It needs a prior fetchKerberosToken, and afterwards the context and login are
	 * disposed and cleared whether or not signing happened.
	 */
	public void generateMic(final byte[] inputToken, final byte []message) {
		mic = null;
		Subject subject = loginContext.getSubject();
		
        PrivilegedAction action = new PrivilegedAction() {
            public byte[] performAuth() { 
            	try {
                    // Any output token from this step is discarded; only whether the context
                    // became established matters.
                    gssContext.initSecContext(inputToken, 0, inputToken.length); 
                    
                    if (gssContext.isEstablished()) {
                    	mic = gssContext.getMIC(message, 0, message.length, new MessageProp(0, true));           	
                    }
            	}
            	catch (GSSException e) {
            		throw new AuthException(e, 0, "Cannot get Kerberos MIC.");
            	}
            	
                return null;
            }
    		public Object run() {
    			return performAuth();
            }
        };
        try {
        	Subject.doAs(subject, action);
        }
        finally {
            try {
            	// Errors from dispose are ignored so that the fields below are still cleared.
            	gssContext.dispose();
	        }
	        catch (GSSException e) {
	        }
	        gssContext = null;
            loginContext = null;
        }
        logMessage("Finished get security context.");	      
	}
		
	/**
	 * Becomes false after generateMic or wrapSecurityLayer, because both null the context.
	 */
	public boolean isContextEstablished() {
		return gssContext != null && gssContext.isEstablished();
	}

	/**
	 * Passes the server's token to the security context opened by fetchKerberosToken and returns
	 * the next client token (empty when there is none).
	 */
	public byte[] continueContext(final byte[] inputToken) throws AuthException {
		try {
			// Runs under the login Subject like the other steps and leaves the context open for
			// wrapSecurityLayer; a null loginContext, when no fetchKerberosToken came first, ends
			// up wrapped in AuthException like any other exception.
			byte[] next = (byte[]) Subject.doAs(loginContext.getSubject(), (java.security.PrivilegedExceptionAction<byte[]>) () -> gssContext.initSecContext(inputToken, 0, inputToken.length));
			return next == null ? new byte[0] : next;
		}
		catch (Exception e) {
			throw new AuthException(e, 0, "Cannot continue the Kerberos security context.");
		}
	}

	/**
	 * The last SASL GSSAPI step (RFC 4752): unwraps the server's security-layer offer and wraps the
	 * answer "no security layer" with the authorization id, then disposes the context.
	 */
	public byte[] wrapSecurityLayer(byte[] challenge, String authorizationId) throws AuthException {
		try {
			// unwrap checks the challenge and fills prop with the peer's QOP and privacy state,
			// which wrap then reuses; the unwrapped offer bytes themselves are not inspected.
			MessageProp prop = new MessageProp(0, false);
			gssContext.unwrap(challenge, 0, challenge.length, prop);
			byte[] id = authorizationId == null ? new byte[0] : authorizationId.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			// The reply is four header bytes followed by the UTF-8 authorization id, with byte 0
			// set to 1 and bytes 1 to 3 left zero; for id "u1" it is {1,0,0,0,'u','1'}, six bytes,
			// and a null id gives the header alone.
			byte[] reply = new byte[4 + id.length];
			reply[0] = 1;
			System.arraycopy(id, 0, reply, 4, id.length);
			return gssContext.wrap(reply, 0, reply.length, prop);
		}
		catch (GSSException e) {
			throw new AuthException(e, 0, "Cannot wrap the Kerberos security layer.");
		}
		finally {
			// The context is disposed even on failure, so any further exchange needs a new
			// fetchKerberosToken.
			try {
				gssContext.dispose();
			}
			catch (GSSException e) {
			}
			gssContext = null;
			loginContext = null;
		}
	}

	/**
	 * Turns "service/host" into "service@host" when the name has no '@', so "HTTP/hostA" gives
	 * "HTTP@hostA"; names with '@', names without '/' and names NameUtil.isEmpty accepts come back
	 * unchanged.
	 */
	private static String toServicePrincipal(String name) {
		if (NameUtil.isEmpty(name))
			return name;
		
		if (!name.contains("@") && name.contains("/"))
			return name.replace('/', '@');
		
		return name;
	}
	
	private static String toUserPrincipal(String name) {
		if (NameUtil.isEmpty(name))
			return name;
		
		if (!name.contains("@") && name.contains("/")) {
			int pos = name.indexOf("/");
			String user = name.substring(0, pos);
			String realm = name.substring(pos + 1);
			if (!user.contains("."))
				user = user + ".COM"; // default to .COM
			
			return realm + "@" + user;
		}
		
		return name;		
	}
	

}
