/*
 * Authenticates a user with a two-round-trip nonce exchange on a database connection. processStep
 * first sends a getnonce command and reads ok, code, errmsg and nonce from the reply. It then
 * sends an authenticate document that holds the user, the nonce and a key derived from both MD5
 * digests. Failure text from either reply, or from any exception, is appended to the caller's
 * error buffer.
 */
package AlvaTia;

class NonceAuthenticator extends SaslMechanism
{
	private static final String[] NONCE_FIELDS = new String[] { "ok", "code",
			"errmsg", "nonce" };
	/**
	 * Maps the four reply field names to column indexes, so the first reply can be read by name
	 * through getIndex.
	 */
	private static final PathNode NONCE_RESPONSE_KEYS = PathNode.fromPaths(NONCE_FIELDS, NONCE_FIELDS);
	private static String AUTH_COMMAND = "authenticate";
	private static String USER_FIELD = "user";
	public static String NONCE_FIELD = "nonce";
	private static String KEY_FIELD = "key";

	public NonceAuthenticator(MongoConnection2 connection)
	{
		super(connection);
	}

	@Override
	public boolean processStep(String step, StringBuilder error)
	{
		// With no user set there is nothing to send, and the step reports itself finished at once.
		boolean finished = this.user == null;
		if (!finished)
		{
			byte[] req = buildNonceRequest();
			AuthRequest request = new AuthRequest(step,
					MongoProtocol.COMMAND_COLLECTION,
					connection.getSettings().readPreference);
			request.limit = -1;
			request.filter = req;
			try
			{
				PagedResultSet result = new PagedResultSet(connection, request,
						new ResponseDecoder(connection.getSettings(),
								NONCE_RESPONSE_KEYS));

				result.nextRow();
				boolean isOk = readBoolean(result, NONCE_RESPONSE_KEYS
						.getIndex("ok"));
				if (isOk)
				{

					String nonce = (String) result.getObject(NONCE_RESPONSE_KEYS
							.getIndex(NONCE_FIELD));
					result.close();
					req = null;
					// The $db field is added only for OP_MSG protocol versions, using the step
					// value that also addresses the request.
					if (this.connection.getSettings().protocolVersion
							.usesOpMsg()) req = buildAuthDocument(this.user,
							this.password, nonce, step);
					else
						req = buildAuthDocument(this.user, this.password, nonce);

					// the same request is sent again, now carrying the key document
					request.filter = req;

					result = new PagedResultSet(connection, request,
							new ResponseDecoder(connection.getSettings(),
									defaultPolicy));

					result.nextRow();
					// The second reply is decoded by position: 0 holds the ok flag, and 1 and 2
					// feed the failure message.
					isOk = readBoolean(result, 0);
					if (!isOk)
					{
						error.append(ErrorMessages.format(
								"Authentication failed, {0}, {1}.", result
										.getObject(1), result.getObject(2)));
					}
					else
					{
						finished = true;
					}
					result.close();
				}
				else
				{
					error.append(ErrorMessages.format(
							"The nonce is invalid key for user authentication, {0}, {1}.",
							result.getObject(NONCE_RESPONSE_KEYS
									.getIndex("code")), result
									.getObject(NONCE_RESPONSE_KEYS
											.getIndex("errmsg"))));

					result.close();
				}
			}
			catch (Exception ex)
			{
				// Any exception, including one from building the key, is turned into error text,
				// and the step returns false.
				error.append(StringUtils.errorMessage(ex));
			}
		}
		return finished;
	}

	private static byte[] buildAuthDocument(String user, String password,
			String nonce) throws DriverException
	{
		return buildAuthDocument(user, password, nonce, null);
	}

	private static byte[] buildAuthDocument(String user, String password,
			String nonce, String db) throws DriverException
	{
		BsonWriter encoder = new BsonWriter(null);
		encoder.startDocument();
		encoder.startElement(AUTH_COMMAND, 1);
		encoder.writeCString("1");
		encoder.endElement();

		encoder.startElement(USER_FIELD, 2);
		encoder.writeCString(user);
		encoder.endElement();

		encoder.startElement(NONCE_FIELD, 2);
		encoder.writeCString(nonce);
		encoder.endElement();

		encoder.startElement(KEY_FIELD, 2);

		// key = md5(nonce + user + md5(user + ":mongo:" + password))
		String key = md5Hex(nonce + user
				+ md5Hex(user + ":mongo:" + password));

		encoder.writeCString(key);
		encoder.endElement();
		if (db != null)
		{
			encoder.startElement("$db", 2);
			encoder.writeCString(db);
			encoder.endElement();
		}

		encoder.closeElement();
		return encoder.toByteArray();
	}

	private static String md5Hex(String input) throws DriverException
	{
		try
		{
			byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(StringUtils.toBytes(input));
			StringBuilder builder = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, so MD5's 16 bytes give a
			// 32-character string.
			for (int i = 0; i < digest.length; i++)
			{
				builder.append(String.format("%02x", digest[i]));
			}
			return builder.toString().toLowerCase();
		}
		catch (Exception ex)
		{
			throw new ProtocolException(0, StringUtils.errorMessage(ex));
		}
	}

	private static byte[] buildNonceRequest()
	{
		BsonWriter writer = new BsonWriter(null);
		writer.startDocument();
		writer.startElement("getnonce", 1);
		writer.writeCString("1");
		writer.endElement();

		writer.closeElement();
		return writer.toByteArray();
	}
}
