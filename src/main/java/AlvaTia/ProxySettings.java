/*
 * Holds the proxy host, port, mode, credentials and authentication scheme, and keeps a ready-made
 * authorization header in step with the username, password and scheme. Static helpers read the
 * Windows Internet Settings registry values for the enabled flag, the server and the bypass list.
 * Another helper matches a host, port or protocol against a semicolon-separated bypass list with
 * '*' wildcards.
 */
package AlvaTia;

public class ProxySettings extends SettingsBase {

	/**
	 * Rebuilt by updateAuthHeader only for scheme 0. setAuthHeader also switches the scheme to 2,
	 * and a scheme change clears this header.
	 */
	public String authHeader = "";

	private String password = "";

	private int port = 80;

	private String host = "";

	private int mode = 0;

	private String username = "";

	private int scheme = 0;

	private String domain = "";

	private boolean autoDetect = false;

	private boolean enabled = true;

	private String realm = "";

	private String workstation = "";

	private String nonce = "";

	private boolean preemptive = false;

	public ProxySettings() {
	}

	public ProxySettings(String host, int port) {
		this(host, port, "", "", 0, false);
	}

	/**
	 * The password is set before the username, so with the default scheme 0 the header is built
	 * once, at setUsername, when both are non-empty.
	 */
	public ProxySettings(String host, int port, String username, String password, int mode, boolean autoDetect) {
		this.setHost(host);
		this.setPassword(password);
		this.setPort(port);
		this.setMode(mode);
		this.setUsername(username);
		this.setAutoDetect(autoDetect);
	}

	public String getSchemeName() {
		return schemeName(this.scheme);
	}

	public int getScheme() {
		return this.scheme;
	}

	public String getAuthHeader() {
		return this.authHeader;
	}

	public String getPassword() {
		return this.password;
	}

	public int getPort() {
		return this.port;
	}

	public String getHost() {
		return this.host;
	}

	public int getMode() {
		return this.mode;
	}

	public int getEffectiveMode(boolean defaultToHttp) {
		// Example: mode 0 with defaultToHttp returns 3. Any other mode, or defaultToHttp false,
		// returns the stored mode.
		if (this.mode == 0 && defaultToHttp)
			return 3;
		return this.mode;
	}

	public String getUsername() {
		return this.username;
	}

	public boolean isAutoDetect() {
		return this.autoDetect;
	}

	public void setScheme(int scheme) {
		// Setting the same scheme again keeps the header, and switching to 3, named None, also
		// wipes the credentials. The header is not rebuilt here, so after a change it stays empty
		// until the username or password is set again.
		if (this.scheme != scheme) {
			this.authHeader = "";
			if (scheme == 3) {
				this.username = "";
				this.password = "";
			}
		}
		this.scheme = scheme;
	}

	public void setAuthHeader(String authHeader) {
		this.authHeader = (authHeader == null) ? "" : authHeader;
		this.scheme = 2;
	}

	public void setPassword(String password) {
		this.password = PlatformUtils.nullToEmpty(password);
		this.updateAuthHeader();
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setHost(String host) {
		this.host = (host != null) ? host : "";
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setUsername(String username) {
		this.username = PlatformUtils.nullToEmpty(username);
		this.updateAuthHeader();
	}

	public void setEnabled(boolean isEnable) {
		this.enabled = isEnable;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return this.domain;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getRealm() {
		return this.realm;
	}

	public void setWorkstation(String workstation) {
		this.workstation = workstation;
	}

	public String getWorkstation() {
		return this.workstation;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public String getNonce() {
		return this.nonce;
	}

	public void setPreemptive(boolean preemptive) {
		this.preemptive = preemptive;
	}

	public boolean isPreemptive() {
		return this.preemptive;
	}

	public void setAutoDetect(boolean autoDetect) {
		// Fails with AuthException 702 when PlatformUtils reports the auto-proxy feature
		// unavailable; turning the option off never throws.
		if (autoDetect && !PlatformUtils.isFeatureAvailable(SystemInfo.AUTO_PROXY))
			throw new AuthException(702, "Automatic proxy detection functionality is not available in android.");
		this.autoDetect = autoDetect;
	}

	/**
	 * Unknown codes give an empty string.
	 */
	public static String schemeName(int scheme) {
		switch (scheme) {
		case 0:
			return "Basic";
		case 1:
			return "Digest";
		case 2:
			return "Proprietary";
		case 4:
			return "NTLM";
		case 3:
			return "None";
		case 5:
			return "Negotiate";
		case 6:
			return "Automatic";
		}
		return "";
	}

	public static boolean readProxyEnabled(boolean throwOnError) throws AuthException {
		if (!SystemInfo.isOperatingSystem("windows"))
			return false;
		try {
			String data = WindowsRegistry.readValue("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyEnable");
			// Only the exact string 1 counts as enabled.
			return data.equals("1");
		} catch (Exception e) {
			// With throwOnError false, any registry failure is reported as disabled instead.
			if (throwOnError)
				throw new AuthException(0, AuthException.messageOf(e));
			return false;
		}
	}

	public static String readProxyServer(boolean throwOnError) throws AuthException {
		if (!SystemInfo.isOperatingSystem("windows"))
			return "";
		try {
			return WindowsRegistry.readValue("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyServer");
		} catch (Exception e) {
			if (throwOnError)
				throw new AuthException(0, AuthException.messageOf(e));
			return "";
		}
	}

	/**
	 * Off Windows, or on any registry failure, the host is treated as not bypassed.
	 */
	public static boolean isHostBypassed(String host, int port, String scheme) {
		if (!SystemInfo.isOperatingSystem("windows"))
			return false;
		try {
			String hashPropName = "ProxyOverride";
			String hashValue = WindowsRegistry.readValue("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings",
					hashPropName);
			return matchesBypassList(hashValue, host, port, scheme);
		} catch (Exception ignored) {
			return false;
		}
	}

	public static boolean matchesBypassList(String bypassString, String host, int port, String protocol) {
		try {
			if (bypassString == null || bypassString.trim().length() == 0)
				return false;
			String[] entries = bypassString.split(";");
			// Entries are trimmed and lowercased once, so every comparison below is
			// case-insensitive.
			for (int i = 0; i < entries.length; i++)
				entries[i] = entries[i].trim().toLowerCase();
			if (entries.length == 0)
				return false;
			if (protocol != null && protocol.trim().length() > 0) {
				protocol = protocol.trim().toLowerCase();
				if (!protocol.endsWith("://"))
					protocol = String.valueOf(protocol) + "://";
				for (int j = 0; j < entries.length; j++) {
					if (entries[j].equals(protocol))
						return true;
				}
			}
			if (port > 0)
				for (int k = 0; k < entries.length; k++) {
					if (entries[k].equals(String.valueOf(port)))
						return true;
				}
			if (host == null || host.trim().length() <= 0)
				return false;
			host = host.trim().toLowerCase();
			for (int m = 0; m < entries.length; m++) {
				if (entries[m].toLowerCase().equals(host))
					return true;
				if (!entries[m].contains("*"))
					continue;
				// Match the host against a wildcard pattern.
				String workHost = host;
				String testStr = entries[m];
				boolean pass = false;
				while (workHost.length() > 0 && testStr.length() > 0) {
					if (testStr.equals("*")) {
						pass = true;
						break;
					}
					// Leading stars are skipped, and the host jumps to the first occurrence of the
					// text before the next star. Example: entry *.local with host db.local jumps
					// to .local, which then equals the remaining pattern.
					if (testStr.charAt(0) == '*') {
						while (testStr.length() > 0 && testStr.charAt(0) == '*')
							testStr = testStr.substring(1);
						if (testStr.length() == 0) {
							pass = true;
							break;
						}
						int asterisk = testStr.indexOf("*");
						String substr = (asterisk < 0) ? testStr : testStr.substring(0, asterisk);
						int pos = workHost.indexOf(substr);
						if (pos < 0)
							break;
						workHost = workHost.substring(pos);
						continue;
					}
					int atPos = testStr.indexOf("*");
					if (atPos < 0) {
						pass = testStr.equals(workHost);
						break;
					}
					String left = workHost.substring(0, atPos);
					String right = testStr.substring(0, atPos);
					if (!left.equals(right))
						break;
					workHost = workHost.substring(atPos);
					testStr = testStr.substring(atPos);
				}
				if (pass)
					return true;
			}
			return false;
		} catch (Exception ignored) {
			return false;
		}
	}

	private void updateAuthHeader() {
		// A missing username or password clears the header. Only scheme 0 builds a header here;
		// other schemes leave it as it was.
		if (this.username.length() == 0 || this.password.length() == 0) {
			this.authHeader = "";
			return;
		}
		switch (this.scheme) {
		case 0:
			this.authHeader = "Basic " + PlatformUtils.encode(1, String.valueOf(this.username) + ":" + this.password);
			return;
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
