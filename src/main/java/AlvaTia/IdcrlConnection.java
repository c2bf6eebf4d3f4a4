/*
 * An HTTP component serving as an SsoProvider whose real work is exchanging a security token for a
 * cookie. config() dispatches named items: a get returns the current value, and a set stores the
 * value and returns an empty string. Unknown items are passed to the superclass. Requesting the
 * SPOnlineCookie item runs fetchSpOnlineCookie, which sends the token in an Authorization header
 * to the application URN plus the endpoint and returns the first cookie received. Each exchange is
 * appended to raw logs that are read back through RawRequest and RawResponse. The remaining
 * provider mutators do nothing, and the connection operations throw.
 */
package AlvaTia;

import java.util.Vector;

public class IdcrlConnection extends HttpComponent implements SsoProvider {
	private int timeout = 5;
	private String appUrn = "";

	private String userName = "";
	private String password = "";
	private String domain = "";
	private String stsUrl = "";
	private String siteUrl = "";
	private String cookieHeader = "";
	private String lastError = "";

	private int retryCount;
	private Vector cookieList;
	private TextList assertionAudiences = new TextList();
	private String issuer = "";
	private String nameId = "";
	private String sessionIndex = "";
	private String userRealm = "";
	private String federationUrl = "";
	private String securityToken = "";
	private AuthClient authClient;
	private CursorSource source;
	private boolean decryptAssertion;
	private String ssoDomain;

	private StringBuffer rawRequestLog;
	private StringBuffer rawResponseLog;

	private String nameClaimUri = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/name";
	private String assertionXPath = "/Assertion";
	private String encryptedAssertionXPath = "/EncryptedAssertion";

	private String idcrlType = "";
	private String idcrlEndPoint = "";
	private String idcrlRootDomain = "";
	private String idcrlPolicy = "";

	/**
	 * connSettings must be a CursorSource, because it is cast without a check and kept as the
	 * cursor source.
	 */
	public IdcrlConnection(Object connSettings, Object parent) {
		super(connSettings, parent);
		this.authClient = new AuthClient(this, parent);
		this.authClient.setEnabled(true);
		this.source = ((CursorSource) connSettings);
		this.cookieList = new Vector();
		this.retryCount = 0;
		setEmbedded(true);
	}

	public String getAppUrn() {
		return this.appUrn;
	}

	public String getUserRealm() {
		return this.userRealm;
	}

	public void setUserRealm(String userRealm) {
		this.userRealm = userRealm;
	}

	/**
	 * The AssertionAudienceCount and AssertionAudienceValue items are answered only on a get. A
	 * set of either one fails the combined condition and reaches super.config.
	 */
	@Override
	protected String config(ConfigItem item) throws AuthException {

		if (item.is("DecryptAssertion")) {
			if (item.isGet()) {
				return this.decryptAssertion + "";
			}
			this.decryptAssertion = item.getBooleanValue();
		} else if (item.is("RawRequest")) {
			if (item.isGet()) {
				return this.rawRequestLog == null ? "" : this.rawRequestLog.toString();
			}

		} else if (item.is("RawResponse")) {
			if (item.isGet()) {
				return this.rawResponseLog == null ? "" : this.rawResponseLog.toString();
			}
		} else if (item.is("UserRealm")) {
			if (item.isGet()) {
				// Appending "" turns a null realm into the text "null" rather than returning null.
				return getUserRealm() + "";
			}
			setUserRealm(item.getValue());
		} else if (item.is("SSODomain")) {
			if (item.isGet()) {
				// ssoDomain has no initial value, so this get can return null, unlike the other
				// string items.
				return this.ssoDomain;
			}
			this.ssoDomain = item.getValue();

		} else if (item.is("IDCRL_Type")) {
			if (item.isGet()) {
				return this.idcrlType + "";
			}
			this.idcrlType = item.getValue();
		} else if (item.is("IDCRL_EndPoint")) {
			if (item.isGet()) {
				return this.idcrlEndPoint + "";
			}
			this.idcrlEndPoint = item.getValue();
		} else if (item.is("IDCRL_RootDomain")) {
			if (item.isGet()) {
				return this.idcrlRootDomain + "";
			}
			this.idcrlRootDomain = item.getValue();
		} else if (item.is("IDCRL_Policy")) {
			if (item.isGet()) {
				return this.idcrlPolicy + "";
			}
			this.idcrlPolicy = item.getValue();
		} else if (item.is("SPOnlineCookie")) {
			// SPOnlineCookie performs a network request whether the item is a get or a set.
			return fetchSpOnlineCookie();
		} else if (item.is("AssertionXPath")) {
			if (item.isGet()) {
				return this.assertionXPath;
			}
			this.assertionXPath = item.getValue();
		} else if (item.is("EncryptedAssertionXPath")) {
			if (item.isGet()) {
				return this.encryptedAssertionXPath;
			}
			this.encryptedAssertionXPath = item.getValue();

		} else if ((item.is("AssertionAudienceCount")) && (item.isGet())) {
			return this.assertionAudiences.size() + "";
		} else if ((item.is("AssertionAudienceValue")) && (item.isGet())) {
			return this.assertionAudiences.get(item.getIndex());
		} else {
			return super.config(item);
		}

		return "";
	}

	public String getSecurityToken() {
		return this.securityToken;
	}

	/**
	 * Requires a non-empty application URN and throws error 602 without it. The endpoint defaults
	 * to the standard idcrl service path when none is configured.
	 */
	private String fetchSpOnlineCookie() {
		String cookie = "";
		String spo_AppUrn = getAppUrn();
		if (NameUtil.isNullOrEmpty(spo_AppUrn))
			throw new AuthException(602, "Application URN must be set.");
		String ep = this.idcrlEndPoint;
		if (NameUtil.isNullOrEmpty(ep)) {
			ep = "/_vti_bin/idcrl.svc/";
		}

		String securityToken = getSecurityToken();
		// A token wrapped in an XML element keeps only the text between the first '>' and the last
		// "</". For example, "<wsse:BinarySecurityToken a='x'>ABC</wsse:BinarySecurityToken>"
		// yields "ABC".
		if (securityToken.startsWith("<wsse:BinarySecurityToken")) {
			securityToken = securityToken.substring(securityToken.indexOf('>') + 1,
					securityToken.lastIndexOf("</"));
		}

		this.setPostData(this.postData);

		this.setHttpMethod(1);
		
		this.setCharset("utf-8");
		
		
		String bposPrefix = this.idcrlType;
		// The header prefix defaults to BPOSIDCRL, so the Authorization value becomes "BPOSIDCRL
		// <token>".
		if (NameUtil.isNullOrEmpty(bposPrefix)) bposPrefix = "BPOSIDCRL";
		
		String headers = bposPrefix + " " + securityToken;

		this.setAuthorization(headers);

		// Clears any extra headers left over from an earlier request.
		this.setOtherHeaders("");
		try {
			sendRequest(spo_AppUrn + ep);
			int count = getCookieCount();
			// Only the first cookie is returned. If the response sets none, the result stays an
			// empty string.
			if (count > 0) {
				cookie = getCookie(0).toString();
			}
		} finally {
			appendRawRequestLog();
			appendRawResponseLog();
		}

		return cookie;
	}

	/**
	 * The buffer is created on first use, so a read before any request returns "". The log records
	 * the bytes actually sent, falling back to postData, then the request headers and a separator
	 * line.
	 */
	private void appendRawRequestLog() {
		if (this.rawRequestLog == null) {
			this.rawRequestLog = new StringBuffer();
		}
		byte[] rawRequest = this.sentData != null ? this.sentData : this.postData;

		this.rawRequestLog.append(NameUtil.toText(rawRequest));
		this.rawRequestLog.append(NameUtil.toText(this.requestHeaders.getBytes()));
		this.rawRequestLog.append("\r\n====================\r\n");
	}

	/**
	 * The log records the status line, the headers and the body, each followed by a line break,
	 * then the same separator used in the request log.
	 */
	private void appendRawResponseLog() {
		if (this.rawResponseLog == null)
			this.rawResponseLog = new StringBuffer();
		this.rawResponseLog.append(getStatusLine());
		this.rawResponseLog.append("\r\n");
		this.rawResponseLog.append(getResponseHeaderText());
		this.rawResponseLog.append("\r\n");
		this.rawResponseLog.append(NameUtil.toText(getResponseBody()));
		this.rawResponseLog.append("\r\n====================\r\n");
	}

	/**
	 * This and the following SsoProvider setters and registration methods are intentionally empty.
	 */
	@Override
	public void setUserInfo(String userInfo) {
	}

	@Override
	public void setAppUrn(String appUrn) {
	}

	@Override
	public void addLogin(String connectionString, String Namespace, String user, boolean listOnLogin) {
	}

	@Override
	public void setUserName(String UserName) {
	}

	@Override
	public void setNamespaceUsers(String nameSpace, String[] userInfo) {
	}

	@Override
	public void removeUserInfo(String userInfo) {
	}

	@Override
	public void setNamespace(String nameSpace) {
	}

	@Override
	public void setTargetNamespace(String targetNamespace) {
	}

	@Override
	public void registerApp(String targetNamespace, String appUrn) {
	}

	@Override
	public void addStartup(String connectionString, String Namespace, String user, boolean startOnBoot) {
	}

	@Override
	public void setNamespaceValue(String targetNamespace, String value) {
	}

	public void setDefaultRealm(String defaultRealm) {
		this.authClient.setDefaultRealm(defaultRealm);
	}

	/**
	 * The connection management operations are not supported and always throw AuthException with
	 * code -1.
	 */
	public void openConnection(String connStr) {
		throw new AuthException(-1, "not supported.");
	}

	public void closeConnection(String connStr) {
		throw new AuthException(-1, "not supported.");
	}

	public void importSettings(String connStr) {
		throw new AuthException(-1, "not supported.");
	}

	public void exportSettings(String connStr) {
		throw new AuthException(-1, "not supported.");
	}
}
