/*
 * Checked exception whose toString prefixes the message with "Replication busy: ".
 */
package AlvaTia;

public class ReplicationBusyException extends Exception {

	public ReplicationBusyException(String message) {
		super(message);
	}
	
	@Override
	public String toString() {
		return "Replication busy: " + getMessage();
	}
	
}
