/*
 * Frame carrying a maximum stream count. readFrom reads only the variable-length count. writeTo
 * writes the type as a varint and then the count.
 */
package AlvaTia;

/**
 * A STREAMS_BLOCKED frame.
 */
class StreamsBlockedFrame extends BsonElement {

	public long maxStreams;

	public StreamsBlockedFrame() {
		type = 22;
	}

	@Override
	public void readFrom(PacketBuffer in) {
		maxStreams = in.readVarLong();
	}

	@Override
	public void writeTo(PacketBuffer out) {
		out.writeVarInt(22);
		out.writeVarLong(maxStreams);
	}

	@Override
	public String toString() {
		// Bidirectional shows true only while type still holds the value set by the constructor.
		return "STREAMS_BLOCKED: (MaxStreams: " + maxStreams + ", Bidirectional: " + (type == 22) + ")";
	}
}
