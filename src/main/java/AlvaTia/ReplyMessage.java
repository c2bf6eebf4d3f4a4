/*
 * A record with type 8 whose data is the request id, written as one int.
 */
package AlvaTia;

class ReplyMessage extends RecordHeader
{
	private int requestId = 0;
	
	public void setRequestId(int rid) 
	{
		requestId = rid;
	}
	
	public int getRequestId() 
	{
		return requestId;
	}
	
	@Override public byte[] toBytes()
	{
		ByteStream writer = new ByteStream();
		
		writer.writeInt(requestId);
		
		// toBytes sets the type and data again on every call, so the header always reflects the
		// current requestId.
		setType(8);
		setData(writer.toByteArray());
		
		return super.toBytes();
	}
	
	@Override public void fromBytes(byte[] bytes)
	{
		super.fromBytes(bytes);
		
		// The request id is read back from the start of the record's data.
		requestId = new ByteStream(getData()).readInt();
	}
}
