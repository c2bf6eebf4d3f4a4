package AlvaTia;

class PlainAuthenticator extends SaslMechanism {

	protected PlainAuthenticator(MongoConnection2 connection) {
		super(connection);
	}

	@Override
	public boolean processStep(String auth_db_name, StringBuilder errorMessage) {
		boolean bOK = false;
		if (this.user != null) {
			String input  = new StringBuilder().
				append("\u0000").
				append(this.user).
				append("\u0000").
				append(this.password).toString();
			AuthRequest ar = new AuthRequest(auth_db_name, MongoProtocol.COMMAND_COLLECTION, this.connection.getSettings().readPreference);
			ar.limit = -1;
			try {
				if (this.connection.getSettings().protocolVersion.usesOpMsg()) {
					ar.filter = buildStartCommand("PLAIN", StringUtils.toBytes(input), auth_db_name);
				} else {
					ar.filter = buildStartCommand("PLAIN", StringUtils.toBytes(input));
				}

				PagedResultSet prs = new PagedResultSet(this.connection, ar, new ResponseDecoder(this.connection.getSettings(), defaultPolicy));
				try {
				prs.nextRow();
				if (readBoolean(prs, defaultPolicy.getIndex("ok"))) {
					bOK = true;
				} else {
					errorMessage.append(ErrorMessages.format("Authentication failed, {0}, {1}.", prs.getObject(defaultPolicy.getIndex("code")), prs.getObject(defaultPolicy.getIndex("errmsg"))));
				}

				} finally {
					prs.close();
				}
			} catch (Exception e) {
				errorMessage.append(StringUtils.errorMessage(e));
			}
		} else {
			bOK = true;
		}

		return bOK;
	}
}
