/*
 * A statement whose session counts as usable only after setSession gives it a session that reports
 * itself not closed.
 */
package AlvaTia;

class SessionBoundStatement extends BaseStatement implements SessionAwareStatement {
    private Session session;

    public SessionBoundStatement(ConnectionHandle connection) {
        super(connection);
    }

    public void setSession(Session session) {
        this.session = session;
    }

    @Override
    protected boolean isSessionUsable() {
        return session != null && !session.isClosed();
    }
}
