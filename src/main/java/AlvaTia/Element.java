/*
 * Decodes and encodes length-prefixed elements. readElement reads a type varint and a length
 * varint, picks a subclass by type, hands it the payload through setData, and cuts the consumed
 * bytes from the front of the buffer. writeTo runs the prepare hook and then writes the sequence
 * varint followed by the data; subclasses supply prepare and afterSetData.
 */
package AlvaTia;

class Element
{
	protected long sequence = 0;
	protected byte[] data = Defaults.EMPTY_BYTES;

	public long getSequence()
	{
		return sequence;
	}

	public void writeTo(PacketBuffer buffer)
	{
		prepare();
		buffer.writeVarInt(sequence);
		buffer.writeBytes(data);
	}

	public void setData(byte[] data)
	{
		this.data = NameUtil.copy(data);
		// An empty payload keeps the copied array but skips the afterSetData hook, so subclasses
		// only parse non-empty data.
		if (this.data.length > 0)
			afterSetData();
	}

	protected void prepare()
	{

	}

	protected void afterSetData()
	{

	}

	protected void assignData(byte[] data)
	{
		if (data == null)
			this.data = Defaults.EMPTY_BYTES;
		else
			this.data = NameUtil.copy(data);
	}

	public static Element readElement(PacketBuffer buffer)
	{
		// Two bytes is the least a header can take, one byte per varint, so anything shorter waits
		// for more input.
		if (buffer.length() < 2)
			return null;

		int elementType = -1;
		int elementLength = -1;

		int pos = buffer.position();
		Element e = null;
		// On a read failure restore the position and wait for more data
		try
		{
			elementType = (int)buffer.readVarInt();
			elementLength = (int)buffer.readVarInt();
		}
		catch (Exception ex)
		{
			buffer.setPosition(pos);
			return null;
		}

		// A partly received payload rewinds to the header so the same element is parsed again once
		// more bytes arrive.
		if (buffer.remaining() < elementLength)
		{
			buffer.setPosition(pos);
			return null;
		}

		switch (elementType)
		{
			case 0:
				e = new TerminalElement();
				break;
			case 1:
				e = new DoubleElement();
				break;
			case 3:
				e = new CancelPushFrame();
				break;
			case 4:
				e = new Http3Settings();
				break;
			case 5:
				e = new BinaryElement();
				break;
			case 13:
				e = new CodeElement();
				break;
			case 7:
				e = new GoawayFrame();
				break;
			default:
				// skip unknown element types
				if (elementLength > 0)
					buffer.readBytes(elementLength);

				// The skipped element is cut from the front and the position reset, so the
				// recursive call starts at the next header.
				buffer.removeRange(0, buffer.position());
				buffer.resetPosition();
				return readElement(buffer);
		}

		e.setData(buffer.readBytes(elementLength));
		// Removing the consumed range keeps the buffer starting at the next unread element for the
		// following call.
		buffer.removeRange(0, buffer.position());
		buffer.resetPosition();
		return e;
	}
}
