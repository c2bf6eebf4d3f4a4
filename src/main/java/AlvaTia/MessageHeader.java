/*
 * Holds a decoded message header and reads it field by field from a DataInput in a fixed order;
 * the version field is present only for packet types other than 1.
 */
package AlvaTia;

class MessageHeader
{
    public int length;
    public int count;
    public int version;
    public int flags;
    public int type;
    public int checksum;
    public int mode;
    public AadBuilder names = new AadBuilder();
    public StringList values = new StringList();
    public ChunkTable table = new ChunkTable();
    
    public MessageHeader()
    {
      this.length = 0;
      this.count = 0;
      this.version = 0;
      this.flags = 0;
      this.type = 0;
      this.checksum = 0;
      this.mode = 0;
    }
    
    public void readFrom(int packetType, DataInput input)
    {
      this.length = input.readInt();
      // Position just after the length field; the checksum test below counts consumed bytes from
      // here.
      int readOffset = input.position();
      
      this.count = input.readShort();
      
      short nameLength = input.readShort();
      byte[] nameBytes = input.readBytes(nameLength);
      this.names.setBytes(nameBytes);
      // Reads count length-prefixed paths; a count of zero or less reads none.
      for (int i = 0; i < this.count; i++)
      {
        short pathLength = input.readShort();
        byte[] pathBytes = input.readBytes(pathLength);
        this.values.add(NameUtil.decode(pathBytes));
      }
      if (packetType != 1) {
        this.version = input.readInt();
      }
      this.flags = input.readInt();
      this.type = input.readUnsignedShort();
      this.mode = input.readShort();
      
      short tableLength = input.readShort();
      byte[] tableBytes = input.readBytes(tableLength);
      this.table.load(tableBytes, tableLength);
      // the checksum is only present when at least four bytes of the header remain
      if (this.length - input.position() + readOffset >= 4) {
        this.checksum = input.readInt();
      }
    }
  }
