/*
 * Builds and parses a 0-RTT packet whose payload is encrypted with the write key and decrypted
 * with the read key; the header type is chosen from the version, and packet numbers always take
 * two bytes.
 */
package AlvaTia;

class ZeroRttPacket extends PacketIds
{
	public ZeroRttPacket(long version)
	{
		this.headerType = version == 1798521807L ? 224 : 208;
		setVersion(version);
	}

	@Override
	public int getPacketNumberLength()
	{
		return 2;
	}

	@Override
	public void writeFrames(PacketBuffer buffer, CryptoState cryptoState)
	{
		// packetLength covers everything from this start position through the encrypted payload.
		int startIndex = buffer.position();
		writeTo(buffer);
		encryptPayload(buffer, startIndex, cryptoState.getWriteKey());
		this.packetLength = (buffer.position() - startIndex);
	}

	@Override
	public void readFrames(PacketBuffer buffer, CryptoState cryptoState)
	{
		int startIndex = buffer.position();
		readFrom(buffer);
		decryptPayload(buffer, startIndex, cryptoState.getReadKey());
		this.packetLength = (buffer.position() - startIndex);
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[0-RTT      ] ");
		describe(sb);
		sb.append(", PkNum(" + this.packetNumber + ")");
		appendFrames(sb);
		return sb.toString();
	}
}
