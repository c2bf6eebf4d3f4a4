/*
 * Adapts connection events to a ServerLogger: connects and disconnects go to log, errors go to
 * logError, and connection requests go to logMessage, each with the user name and client info
 * filled into a message pattern. Incoming and outgoing data events are ignored.
 */
package AlvaTia;

class ConnectionLogger implements ConnectionEventListener {
    private ServerLogger logger;

    public ConnectionLogger(ServerLogger logger) {
        this.logger = logger;
    }

    @Override
    public void onConnected(String userName, int sessionID, String clientInfo) {
        this.logger.log(userName, sessionID, "[{0}] Connected ({1})", new String[]{userName, clientInfo});
    }

    @Override
    public void onDisconnected(String userName, int sessionID, String clientInfo) {
        this.logger.log(userName, sessionID, "[{0}] Disconnected ({1})", new String[]{userName, clientInfo});
    }

    @Override
    public void onError(String userName, int sessionID, String clientInfo) {
        this.logger.logError(userName, sessionID, "[{0}] Error ({1})", new String[]{userName, clientInfo});
    }

    @Override
    public void onConnectionRequest(String clientName, int port, boolean[] rejectClient) {
        this.logger.logMessage(TextFormat.format("Incoming connection request from {0}:{1}.", new Object[]{clientName, "" + port}));
    }

    @Override
    public void onDataIn(String client, byte[] request, int total, int received) {
    }

    @Override
    public void onDataOut(String client, byte[] reply, int rpos, int written) {
    }

    @Override
    public void onLog(Object connectionDetails, String message) {
        // connectionDetails is cast to String and used as the user name, so any other type throws
        // ClassCastException. The session id is always 0.
        this.logger.log((String) connectionDetails, 0, "{0}", new String[]{message});
    }
}
