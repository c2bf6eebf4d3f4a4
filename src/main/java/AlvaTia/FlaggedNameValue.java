/*
 * Record holding an integer flags field, a name and a value. Its binary layout is a 4-byte flags
 * number, a 2-byte name length and a 2-byte value length, followed by the encoded name bytes and
 * value bytes. The getters call BinaryRecord's ensureParsed before reading the fields that
 * readFrom fills. toString appends the three fields to the base description.
 */
package AlvaTia;

class FlaggedNameValue extends BinaryRecord {
	private int flags;
    private DataBuffer nameBuffer = new DataBuffer();
    private DataBuffer valueBuffer = new DataBuffer();
    
    public FlaggedNameValue() {
    	initialize(20, false);
    	this.flags = 0;
    }
    
    public int getFlags() {
    	ensureParsed();
    	return this.flags;
    }

    public String getName() {
    	ensureParsed();
        return this.nameBuffer.asString();
    }

    public String getValue() {
    	ensureParsed();
        return this.valueBuffer.asString();
    }

    @Override
    protected void writeTo(DataBuffer buffer) throws ProcessingException {
        DataBuffer localNameBuffer = new DataBuffer();
        DataBuffer localValueBuffer = new DataBuffer();
        
        encodeString(localNameBuffer, this.nameBuffer.asString());
        encodeString(localValueBuffer, this.valueBuffer.asString());
        
		// The lengths are taken from the encoded buffers, so they count encoded bytes rather than
		// characters.
		writeNumber(buffer, this.flags, 4);
		writeNumber(buffer, localNameBuffer.length(), 2);
		writeNumber(buffer, localValueBuffer.length(), 2);
        
        buffer.append(localNameBuffer.getBytes(), localNameBuffer.length());
        buffer.append(localValueBuffer.getBytes(), localValueBuffer.length());
    }

    @Override
    protected void readFrom() throws ProcessingException {
        this.flags = readNumber(4);

        // Both lengths come before both bodies, so both are read before either string.
        int nameLength = readNumber(2);
        int valueLength = readNumber(2);
        
        // Each buffer is cleared before reading, so a repeated parse does not append to old
        // content.
        this.nameBuffer.clear();
        readInto(this.nameBuffer, nameLength);
        this.valueBuffer.clear();
        readInto(this.valueBuffer, valueLength);
    }
    
    @Override
    public String toString() {
    	super.toString();
    	this.output.append("\r\n\t\t\tFlags: ");
    	this.output.appendInt(getFlags());
    	this.output.append("\r\n\t\t\tName: ");
    	this.output.append(getName());
    	this.output.append("\r\n\t\t\tValue: ");
    	this.output.append(getValue());
    	return this.output.asText();
    }
}
