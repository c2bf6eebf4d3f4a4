/*
 * Frame whose type is 0x1e and whose serialized form is that single byte with no payload.
 */
package AlvaTia;

class HandshakeDoneFrame extends BsonElement {
	public HandshakeDoneFrame() {
		super();
		this.type = 0x1e;
	}

	@Override
	public void writeTo(PacketBuffer out) {
		out.writeByte(0x1e);
	}

	@Override
	public String toString() {
		return "HANDSHAKE_DONE: ";
	}
}
