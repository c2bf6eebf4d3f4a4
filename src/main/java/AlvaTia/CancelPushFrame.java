/*
 * Encodes one push ID as a variable-length integer into the element's data in prepare, and decodes
 * it back from data in afterSetData; pushId stays -1 until a value is decoded or set.
 */
package AlvaTia;

class CancelPushFrame extends Element {
	private long pushId = -1;
	// Constructors
	public CancelPushFrame() {
		this.sequence = 3;
	}
	// Methods

	@Override
	protected void prepare() {
		PacketBuffer pb = new PacketBuffer();
		pb.writeVarInt(this.pushId);
		this.assignData(pb.toByteArray());
	}

	@Override
	protected void afterSetData() {
		PacketBuffer pb = new PacketBuffer(this.data);
		this.pushId = pb.readVarInt();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[Http3.CancelPush] Length(" + this.data.length + "), PushId(" + this.pushId + ")");
		return sb.toString();
	}
}
