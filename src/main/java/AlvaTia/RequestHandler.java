/*
 * Callback that processes a request against a connection context and may raise DriverException.
 */
package AlvaTia;

public interface RequestHandler {
	void handle(ConnectionContext2 context) throws DriverException;
}
