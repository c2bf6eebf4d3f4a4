package AlvaTia;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SCRAM-SHA-1 and SCRAM-SHA-256 (RFC 5802, RFC 7677) through saslStart/saslContinue.
 */
class ScramAuthenticator extends SaslMechanism {
	private static final String[] RESPONSE_FIELDS = new String[] { "ok", "code", "errmsg", "conversationId", "done", "payload" };
	private static final PathNode RESPONSE_KEYS = PathNode.fromPaths(RESPONSE_FIELDS, RESPONSE_FIELDS);
	private final String mechanism;
	private final boolean sha256;

	protected ScramAuthenticator(MongoConnection2 connection, String mechanism) {
		super(connection);
		this.sha256 = StringUtils.equalsIgnoreCase("SCRAM-SHA-256", mechanism);
		this.mechanism = this.sha256 ? "SCRAM-SHA-256" : "SCRAM-SHA-1";
	}

	@Override
	public boolean processStep(String auth_db_name, StringBuilder errorMessage) {
		if (this.user == null) {
			return true;
		}
		String schema = this.connection.getSettings().protocolVersion.usesOpMsg() ? auth_db_name : null;
		try {
			byte[] nonceBytes = new byte[24];
			new SecureRandom().nextBytes(nonceBytes);
			String clientNonce = StringUtils.toBase64(nonceBytes);
			String clientFirstBare = "n=" + this.user.replace("=", "=3D").replace(",", "=2C") + ",r=" + clientNonce;

			Object[] reply = send(auth_db_name, buildStartCommand(this.mechanism, StringUtils.toBytes("n,," + clientFirstBare), schema), errorMessage);
			if (reply == null) {
				return false;
			}
			int conversationId = ((Number) reply[3]).intValue();
			String serverFirst = new String(payloadOf(reply[5]), java.nio.charset.StandardCharsets.UTF_8);
			String serverNonce = attribute(serverFirst, "r");
			String salt = attribute(serverFirst, "s");
			String iterations = attribute(serverFirst, "i");
			if (serverNonce == null || salt == null || iterations == null || !serverNonce.startsWith(clientNonce)) {
				errorMessage.append(ErrorMessages.format("Authentication failed, the server's SCRAM message is invalid: {0}.", serverFirst));
				return false;
			}

			byte[] saltedPassword = hi(StringUtils.toBytes(preparePassword()), java.util.Base64.getDecoder().decode(salt), Integer.parseInt(iterations));
			byte[] clientKey = hmac(saltedPassword, StringUtils.toBytes("Client Key"));
			byte[] storedKey = MessageDigest.getInstance(this.sha256 ? "SHA-256" : "SHA-1").digest(clientKey);
			String clientFinalWithoutProof = "c=" + StringUtils.toBase64(StringUtils.toBytes("n,,")) + ",r=" + serverNonce;
			byte[] authMessage = StringUtils.toBytes(clientFirstBare + "," + serverFirst + "," + clientFinalWithoutProof);
			byte[] clientSignature = hmac(storedKey, authMessage);
			byte[] proof = new byte[clientKey.length];
			for (int i = 0; i < proof.length; i++) {
				proof[i] = (byte) (clientKey[i] ^ clientSignature[i]);
			}
			byte[] serverSignature = hmac(hmac(saltedPassword, StringUtils.toBytes("Server Key")), authMessage);

			reply = send(auth_db_name, buildContinueCommand(conversationId, StringUtils.toBytes(clientFinalWithoutProof + ",p=" + StringUtils.toBase64(proof)), schema), errorMessage);
			if (reply == null) {
				return false;
			}
			String serverFinal = new String(payloadOf(reply[5]), java.nio.charset.StandardCharsets.UTF_8);
			if (!MessageDigest.isEqual(StringUtils.toBytes("v=" + StringUtils.toBase64(serverSignature)), StringUtils.toBytes(serverFinal))) {
				errorMessage.append(ErrorMessages.format("Authentication failed, the server signature is invalid: {0}.", serverFinal));
				return false;
			}
			// the server may want one more (empty) round before it says done
			while (!Boolean.TRUE.equals(reply[4])) {
				reply = send(auth_db_name, buildContinueCommand(conversationId, new byte[0], schema), errorMessage);
				if (reply == null) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			errorMessage.append(StringUtils.errorMessage(e));
			return false;
		}
	}

	/**
	 * Sends one command and returns the fields of RESPONSE_FIELDS, or null (with the message) when
	 * the server did not answer ok.
	 */
	private Object[] send(String auth_db_name, byte[] command, StringBuilder errorMessage) throws Exception {
		AuthRequest ar = new AuthRequest(auth_db_name, MongoProtocol.COMMAND_COLLECTION, this.connection.getSettings().readPreference);
		ar.limit = -1;
		ar.filter = command;
		PagedResultSet prs = new PagedResultSet(this.connection, ar, new ResponseDecoder(this.connection.getSettings(), RESPONSE_KEYS));
		try {
			prs.nextRow();
			if (!readBoolean(prs, RESPONSE_KEYS.getIndex("ok"))) {
				errorMessage.append(ErrorMessages.format("Authentication failed, {0}, {1}.", prs.getObject(RESPONSE_KEYS.getIndex("code")), prs.getObject(RESPONSE_KEYS.getIndex("errmsg"))));
				return null;
			}
			Object[] values = new Object[RESPONSE_FIELDS.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = prs.getObject(RESPONSE_KEYS.getIndex(RESPONSE_FIELDS[i]));
			}
			return values;
		} finally {
			prs.close();
		}
	}

	private static byte[] payloadOf(Object value) {
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		// the BSON decoder renders binary values as hex text
		return value == null ? new byte[0] : StringUtils.fromHexString(value.toString());
	}

	private static String attribute(String message, String name) {
		for (String part : message.split(",")) {
			if (part.startsWith(name + "=")) {
				return part.substring(name.length() + 1);
			}
		}
		return null;
	}

	/** SCRAM-SHA-1 uses MongoDB's hex md5 of "user:mongo:password"; SCRAM-SHA-256 the password itself. */
	private String preparePassword() throws Exception {
		String pwd = this.password == null ? "" : this.password;
		if (this.sha256) {
			return Normalizer.normalize(pwd, Normalizer.Form.NFKC);
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(StringUtils.toBytes(this.user + ":mongo:" + pwd));
		return StringUtils.toHexString(digest);
	}

	/** Hi(): PBKDF2 with the HMAC as PRF and one block of output. */
	private byte[] hi(byte[] password, byte[] salt, int iterations) throws Exception {
		byte[] block = new byte[salt.length + 4];
		System.arraycopy(salt, 0, block, 0, salt.length);
		block[block.length - 1] = 1;
		byte[] u = hmac(password, block);
		byte[] result = u.clone();
		for (int i = 1; i < iterations; i++) {
			u = hmac(password, u);
			for (int j = 0; j < result.length; j++) {
				result[j] ^= u[j];
			}
		}
		return result;
	}

	private byte[] hmac(byte[] key, byte[] data) throws Exception {
		String algorithm = this.sha256 ? "HmacSHA256" : "HmacSHA1";
		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(key, algorithm));
		return mac.doFinal(data);
	}
}
