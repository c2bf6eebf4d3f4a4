/*
 * Frame with type code 16 that carries one maxData value as a variable-length long. writeTo emits
 * the code and then the value, but readFrom reads only the value, so the caller must consume the
 * code first.
 */
package AlvaTia;

class MaxDataFrame
  extends BsonElement
{
  public long maxData;
  
  public MaxDataFrame()
  {
    type = 16;
  }
  
  public MaxDataFrame(long maxData)
  {
    type = 16;
    this.maxData = maxData;
  }
  
  @Override
  public void readFrom(PacketBuffer buffer)
  {
    maxData = buffer.readVarLong();
  }
  
  @Override
  public void writeTo(PacketBuffer buffer)
  {
    buffer.writeVarInt(16);
    buffer.writeVarLong(maxData);
  }
  
  @Override
  public String toString()
  {
    return "MAX_DATA: (MaxData: " + maxData + ")";
  }
}
