/*
 * Represents an HTTP/3 GOAWAY frame whose payload is a single push or stream ID. prepare writes
 * that ID through PacketBuffer into the frame data, and afterSetData reads it back when data is
 * assigned.
 */
package AlvaTia;

class GoawayFrame extends Element
{
	/**
	 * Stays at -1 until it is set or parsed from data.
	 */
	private long pushOrStreamId = -1;

	public GoawayFrame()
	{
		// GOAWAY frame type
		this.sequence = 7L;
	}

	@Override
	protected void prepare()
	{
		PacketBuffer packet = new PacketBuffer();
		packet.writeLong(this.pushOrStreamId);
		this.assignData(packet.toByteArray());
	}

	@Override
	protected void afterSetData()
	{
		PacketBuffer packet = new PacketBuffer(this.data);
		this.pushOrStreamId = packet.readLong();
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append("[Http3.Goaway] Length(" + this.data.length + "), PushId/StreamId(" + this.pushOrStreamId + ")");

		return result.toString();
	}
}
