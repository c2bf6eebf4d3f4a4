/*
 * Holds login credentials that start as empty strings, plus an optional auth method and SSL
 * settings.
 */
package AlvaTia;

class ConnectionInfo {
	String user;
	String password;
	AuthMethod authMethod;
	SslConfig sslConfig;
	
	ConnectionInfo() {
		user = "";
		password = "";
		authMethod = null;
		sslConfig = null;
	}
}
