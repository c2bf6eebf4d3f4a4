/*
 * Builds and parses handshake packets of type 1. On write it emits the header and then a body
 * sealed with the write keys. On read it parses the header, derives the handshake keys, and only
 * then opens the body with the read keys. Both paths set length to the bytes covered since the
 * buffer's starting position.
 */
package AlvaTia;

class HandshakePacket extends PacketIds {

    public HandshakePacket(long version)
    {
        // headerLength is 240 only for this one version value and 224 for every other.
        headerLength = version==1798521807L ? 240 : 224;
        setVersion(version);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void write(PacketBuffer buffer, CryptoState state)
    {
        int base = buffer.position();

        writeTo(buffer);
        writeBody(buffer, base, state.getWriteKeys());

        // length counts every byte from base, header included.
        length = buffer.position() - base;

    }

    @Override
    public void read(PacketBuffer buffer, CryptoState state)
    {
        int base = buffer.position();
        readFrom(buffer);
        // handshake keys must be available before the body can be decrypted
        try
        {
            state.computeHandshakeKeys();
        }
        catch(Exception e)
        {
            // Any failure during key derivation is rethrown as an AuthException, and the body is
            // not read.
            throw new AuthException("Failed to compute handshake keys: "+AuthException.describe(e));
        }
        readBody(buffer, base, state.getReadKeys());

        length = buffer.position() - base;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("[HANDSHAKE  ] ");
        describe(sb);
        sb.append(", PkNum("+packetNumber+")");
        describeFields(sb);

        return sb.toString();
    }
}
