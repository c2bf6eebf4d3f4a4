package AlvaTia;

/**
 * The type Max streams frame.
 */
class MaxStreamsFrame extends BsonElement {
 /**
  * The Max streams.
  */
 public long maxStreams;

 /**
  * Instantiates a new Max streams frame.
  */
 public MaxStreamsFrame()
 {
  this.type = 18;
 }

 @Override
 public void readFrom(PacketBuffer buffer)
 {
  this.maxStreams= buffer.readVarLong();
 }

 @Override
 public void writeTo(PacketBuffer buffer)
 {
  buffer.writeVarInt(this.type);
  buffer.writeVarLong(this.maxStreams);
 }

 @Override
 public String toString()
 {
  return "MAX_STREAMS: "
   + "(MaxStreams: " + this.maxStreams + ")";
 }
}
