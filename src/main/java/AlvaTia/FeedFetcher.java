/*
 * Fetches a remote feed over HTTP for a connection context. validateItem forms the URL from
 * baseUrl and suffix, finds per-feed settings, and builds an HttpRequest carrying credentials,
 * headers, TLS and proxy options. It then reads the body into an HttpResponse, either fetching by
 * URL or sending the serialized context item form-encoded. The instance is its own request
 * callback, and only onResponseCode keeps state: the status it records lets a cacheable feed that
 * failed with 304 pass without error.
 */
package AlvaTia;

public class FeedFetcher implements ResponseCallback, ItemHandler
{
	private HttpRequest request;
	/**
	 * Status from the latest onResponseCode call; read only when a RequestException is handled.
	 */
	private int responseCode;
	/**
	 * Nothing in this class changes it, so the feed URL equals baseUrl.
	 */
	private String suffix = "";
	private HttpResponse response = null;
	private String baseUrl = "";
	public FeedFetcher(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	/**
	 * Uses the request field, so it works only after validateItem has created the request.
	 */
	private void applyPayload(AttributeItem item) throws ErrorFormatter, DriverException
	{
		byte[] payload = ConfigUtil.serialize(item);
		request.setPayload(StringCodec.encode(payload));
	}

	/**
	 * Direct mode wins when directMode is set to anything but "false"; otherwise each non-null
	 * setting is copied. Auth scheme and proxy auth type take a name, case-insensitive, or its
	 * digit, e.g. "Digest" or "1" both give 1, and any "auto..." prefix gives 0; unknown values
	 * change nothing.
	 */
	private void configureHttp(HttpSettings settings, HttpRequest target) throws ErrorFormatter
	{
		if ((settings.directMode != null) && (!settings.directMode.equals("false")))
		{
			target.setDirect(true);
		}
		else
		{
			if (settings.proxyUser != null)
				target.setProxyServer(settings.proxyUser);
			if (settings.proxyPassword != null)
				target.setProxyLogin(settings.proxyPassword);
			if (settings.proxyHost != null)
				target.setHost(settings.proxyHost);
			int port;
			if (settings.proxyPort != null)
			{
				port = ConfigUtil.toInt(settings.proxyPort);
				if (port != 0)
					target.setPort(port);
			}
			if (settings.authScheme != null)
			{
				if ((settings.authScheme.toLowerCase().equals("basic")) || (settings.authScheme.equals("0")))
					target.setAuthScheme(0);
				else if ((settings.authScheme.toLowerCase().equals("digest")) || (settings.authScheme.equals("1")))
					target.setAuthScheme(1);
				else if ((settings.authScheme.toLowerCase().equals("ntlm")) || (settings.authScheme.equals("4")))
				{
					target.setAuthScheme(4);
				}
			}
			if (settings.proxyAuthType != null)
			{
				if ((settings.proxyAuthType.toLowerCase().startsWith("auto")) || (settings.proxyAuthType.equals("0")))
					target.setProxyAuthType(0);
				else if ((settings.proxyAuthType.toLowerCase().equals("always")) || (settings.proxyAuthType.equals("1")))
					target.setProxyAuthType(1);
				else if ((settings.proxyAuthType.toLowerCase().equals("never")) || (settings.proxyAuthType.equals("2")))
					target.setProxyAuthType(2);
				else if ((settings.proxyAuthType.toLowerCase().equals("tunnel")) || (settings.proxyAuthType.equals("3")))
					target.setProxyAuthType(3);
			}
		}
	}

	/**
	 * Same direct-mode rule as configureHttp, but credentials, host and port go through the
	 * request field's proxy setters, and tunnel, socks4 or socks5 (or 1 to 3) set the proxy type
	 * on target.
	 */
	private void configureProxy(HttpSettings settings, HttpRequest target) throws ErrorFormatter
	{
		if ((settings.directMode != null) && (!settings.directMode.equals("false")))
		{
			request.setFirewallDirect(true);
		}
		else
		{
			if (settings.proxyUser != null)
				request.setProxyUser(settings.proxyUser);
			if (settings.proxyPassword != null)
				request.setProxyPassword(settings.proxyPassword);
			if (settings.proxyHost != null)
				request.setProxyDomain(settings.proxyHost);
			int port;
			if (settings.proxyPort != null)
			{
				port = ConfigUtil.toInt(settings.proxyPort);
				if (port != 0)
					request.setProxyPort(port);
			}
			if (settings.proxyType != null)
			{
				if ((settings.proxyType.toLowerCase().equals("tunnel")) || (settings.proxyType.equals("1")))
					target.setProxyType(1);
				else if ((settings.proxyType.toLowerCase().equals("socks4")) || (settings.proxyType.equals("2")))
					target.setProxyType(2);
				else if ((settings.proxyType.toLowerCase().equals("socks5")) || (settings.proxyType.equals("3")))
					target.setProxyType(3);
			}
		}
	}

	public void validateItem(ConnectionContext2 context, boolean throwOnError) throws DriverException
	{
		AttributeItem attribute;
		String item = this.baseUrl + this.suffix;
		FeedConfig feedConfig = null;
		try
		{
			// Settings are looked up by normalized URL, falling back to the entry under the empty
			// key; with neither, no per-feed options apply.
			String normalizedName = ConfigUtil.normalizeKey(item);
			feedConfig = (FeedConfig)context.feedConfigs.get(normalizedName);
			if (feedConfig == null)
				feedConfig = (FeedConfig)context.feedConfigs.get("");
			request = new HttpRequest(this);
			request.setTimeout(-1L);
			// Replaced further down when the feed config gives protocols other than -1.
			request.option("SSLEnabledProtocols=16320");
			if (feedConfig != null)
			{
				String header = "";
				if (feedConfig.headerValue != null)
					header = HeaderPrefixes.PREFIX_A + ": " + feedConfig.headerValue;
				if (feedConfig.headerValue != null)
					header = HeaderPrefixes.PREFIX_B + ": " + feedConfig.headerValue;
				if (feedConfig.headerValue != null)
					header = HeaderPrefixes.PREFIX_C + ": " + feedConfig.headerValue;
				if (feedConfig.user != null)
					request.setUser(feedConfig.user);
				if (feedConfig.password != null)
					request.setPassword(feedConfig.password);
				if (feedConfig.port != -1)
					request.setMaxAge(feedConfig.port);
				if (feedConfig.method != null)
					request.setMethod(feedConfig.method);
				if (feedConfig.headerSuffix != null)
					header += feedConfig.headerSuffix;
				request.addHeader(header);
				if (feedConfig.retryCount > -1)
					request.setRetryCount(feedConfig.retryCount);
				// With a key store, an authScheme of -1 selects scheme 3; otherwise the configured
				// scheme, alias and cert store are applied; verifyFlag is set either way.
				if (feedConfig.keyStore != null)
				{
					request.setProxyServer(feedConfig.keyStore);
					request.setKeyPassword(feedConfig.keyPassword);
					if (feedConfig.authScheme == -1)
						request.setAuthScheme(3);
					else
					{
						request.setAuthScheme(feedConfig.authScheme);
						request.setProxyLogin(feedConfig.alias);
						request.setHost(feedConfig.certStore);
					}
					request.setProxyAuthType(feedConfig.verifyFlag);
				}
				if (feedConfig.protocols != -1)
					request.option("SSLEnabledProtocols=" + feedConfig.protocols);
			}
			request.option("useragent=" + "FeedAgent - http://www.feedagent.example");
			request.setMaxRedirects(1);
			String proxyType = context.settings.proxyType;
			// A null or "http" proxy type, in any case, goes through configureHttp; any other
			// value goes through configureProxy.
			if ((proxyType == null) || (proxyType.equalsIgnoreCase("http")))
				configureHttp(context.settings, request);
			else
				configureProxy(context.settings, request);
			if (!StringUtils.parseBoolean(request.option("UseManagedSecurityAPI"), false))
				request.setSecurityProvider(1);
			response = new HttpResponse(context);
			attribute = context.getItem();
			// No config, no method, or GET in any case fetches by URL; any other method serializes
			// the context item into the payload and sends the URL as the form body.
			if ((feedConfig == null) || (feedConfig.method == null) || ("get".equals(feedConfig.method.toLowerCase())))
			{
				request.setUrl(item);
			}
			else
			{
				applyPayload(attribute);
				request.setMethod(feedConfig.method);
				request.setContentType("application/x-www-form-urlencoded");
				request.setFormBody(item);
			}
			// The option is set before it is read back, so the body passes through
			// StringCodec.decode unless the option reads as empty.
			request.option("encoding=UTF-8/");
			if (!request.option("encoding").equals(""))
				response.setBody(StringCodec.decode(request.getBody()));
			else
				response.setBody(request.getBody());
			if (response.getErrorCode() != null)
				throw (new DriverException(response.getErrorCode(), response.getErrorMessage()));
		}
		catch (RequestException ex)
		{
			// The error is dropped only for a cacheable feed whose request has error text and
			// whose last status was 304; e.g. a cacheable feed answered 500 still throws with the
			// URL and message.
			if ((feedConfig == null) || (!feedConfig.cacheable) || (ConfigUtil.isBlank(request.getErrorText())) || (304 != responseCode))
			{
				throw (new DriverException("rsb:remote_feed_call", (("Failed to get the feed '" + item) + "' because of the following error. ") + ex.getMessage()));
			}
		}
	}

	public void onMessage(int type, String message)
	{
	}

	public void onHeader(String key, int type, String value)
	{
	}

	public void onError(int errorCode, String message)
	{
	}

	public void onStatus(int status)
	{
	}

	public void onWarning(int warningCode, String message)
	{
	}

	public void onAttribute(String name, String value)
	{
	}

	public void onTrace(int level, String message, String details)
	{
	}

	public void onFlags(String flags, boolean[] results)
	{
	}

	public void onCredentials(String user, String realm, String message, String scheme, String host, boolean isProxy)
	{
	}

	public void onBinary(byte[] data, String hash, String contentType, String location, boolean[] isSigned)
	{
	}

	public void onAck(String ack)
	{
	}

	public void onRedirect(int redirectType)
	{
	}

	public void onResponseCode(String key, int type, String value)
	{
		responseCode = type;
	}

	public void onData(int type, long id, int size, byte[] data)
	{
	}
}
