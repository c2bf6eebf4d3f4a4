/*
 * Runs a GSSAPI SASL exchange with the server as a series of command queries against the command
 * collection of the $external database. Each round takes the next token from a SaslClient, sends
 * it in a start command the first time and in continue commands afterwards, reads one reply row
 * and feeds the returned payload back to the client. The exchange ends when the server reports
 * done, the client reports completion, the reply is empty or an exception occurs; error text goes
 * into the caller's StringBuilder.
 */
package AlvaTia;

class SaslGssapiAuthenticator extends SaslMechanism {
  private static String authDatabase = "$external";
  /**
   * Reply fields read each round; fieldMap turns each name into the column index passed to
   * getObject.
   */
  private static final String[] responseKeys = {"ok", "conversationId", "done", "payload", "code", "errmsg"};
  private static final PathNode fieldMap = PathNode.fromPaths(responseKeys, responseKeys);
  private SaslClient saslClient;

  protected SaslGssapiAuthenticator(MongoConnection2 connection) {
    super(connection);
  }

  @Override
  public boolean processStep(String response, StringBuilder errorInfo) {
    // Stays -1 until a reply supplies an id, and goes back to -1 after a reply that is not ok.
    int conversationId = -1;
    byte[] output = null;
    byte[] challenge = null;
    boolean isStart = true;

    // With no user set, nothing is exchanged and the step reports success.
    if (user != null) {
      // The response argument serves as the user name and is sent only when the protocol version
      // uses OP_MSG.
      String userName = response;
      AuthRequest authRequest = new AuthRequest(SaslGssapiAuthenticator.authDatabase, MongoProtocol.COMMAND_COLLECTION, connection.getSettings().readPreference);
      authRequest.skip = 0;
      authRequest.limit = -1;

      try {
        // Built from the configured Kerberos SPN, with mutual authentication on and delegation
        // off.
        saslClient = new SaslClient(connection, StringUtils.toBytes(connection.getSettings().kerberosSpn));
        saslClient.setMutualAuth(true);
        saslClient.setDelegation(false);
        // Hand over the kerberos parameters
        saslClient.load(connection.getSettings());

        while (!saslClient.isComplete()) {
          output = saslClient.nextToken();

          PagedResultSet authResultSet = null;
          // The first round sends a start command; later rounds send a continue command with the
          // id from the previous reply.
          if (isStart) {
            isStart = false;
            if(connection.getSettings().protocolVersion.usesOpMsg()){
              authRequest.filter = buildStartCommand("GSSAPI", output, userName);
            }else{
              authRequest.filter = buildStartCommand("GSSAPI", output);
            }
            authResultSet = new PagedResultSet(connection, authRequest, new ResponseDecoder(connection.getSettings(), fieldMap));
          }
          else {
            if(connection.getSettings().protocolVersion.usesOpMsg()){
              authRequest.filter = buildContinueCommand(conversationId, output, userName);
            }else{
              authRequest.filter = buildContinueCommand(conversationId, output);
            }
            authResultSet = new PagedResultSet(connection, authRequest, new ResponseDecoder(connection.getSettings(), fieldMap));
          }

          try {
          // An empty reply fails the step without adding any error text.
          if (!authResultSet.nextRow())
            return false;

          // A reply with ok and done ends the exchange with success at once, without passing a
          // final payload to the client.
          if (SaslGssapiAuthenticator.readBoolean(authResultSet, SaslGssapiAuthenticator.fieldMap.getIndex("ok"))){
            Boolean done = (Boolean)authResultSet.getObject(SaslGssapiAuthenticator.fieldMap.getIndex("done"));
            if (done.booleanValue()){
              return true;
            }
          }

          // On a reply that is not ok, each helper appends the server's code and message, and the
          // null challenge is still passed to acceptToken.
          conversationId = SaslGssapiAuthenticator.extractConversationId(authResultSet, errorInfo);
          challenge = SaslGssapiAuthenticator.extractPayload(authResultSet, errorInfo);

          } finally {
            // Runs on every path out of the try, including the early returns.
            authResultSet.close();
          }

          saslClient.acceptToken(challenge);
        }
        // Reached when the client reports completion before the server reports done.
        return true;
      }
      catch (Exception ex) {
    	errorInfo.append(StringUtils.errorMessage(ex));
    	return false;
      }
    }
    return true;
  }

  private static byte[] extractPayload(PagedResultSet rs, StringBuilder errorInfo) throws Exception {
    byte[] payload;
    if (SaslGssapiAuthenticator.readBoolean(rs, SaslGssapiAuthenticator.fieldMap.getIndex("ok"))){
      // The payload arrives as a hex string and is decoded to bytes.
      payload = StringUtils.fromHexString((String) rs.getObject(SaslGssapiAuthenticator.fieldMap.getIndex("payload")));
    }else{
      errorInfo.append(ErrorMessages.format("Authentication failed, {0}, {1}.", rs.getObject(SaslGssapiAuthenticator.fieldMap.getIndex("code")), rs.getObject(SaslGssapiAuthenticator.fieldMap.getIndex("errmsg"))));
      payload = null;
    }
    return payload;
  }

  private static int extractConversationId(PagedResultSet rs, StringBuilder errorInfo) throws Exception {
    int conversationId;
    if (SaslGssapiAuthenticator.readBoolean(rs, SaslGssapiAuthenticator.fieldMap.getIndex("ok"))){
      conversationId = ((Integer)rs.getObject(SaslGssapiAuthenticator.fieldMap.getIndex("conversationId"))).intValue();
    }else{
      errorInfo.append(ErrorMessages.format("Authentication failed, {0}, {1}.", rs.getObject(SaslGssapiAuthenticator.fieldMap.getIndex("code")), rs.getObject(SaslGssapiAuthenticator.fieldMap.getIndex("errmsg"))));
      conversationId = -1;
    }
    return conversationId;
  }

}
