package AlvaTia;

class WireMessage
{	
	// Establish reasonable defaults
     public String name = "";
     public ColumnInfo header = new ColumnInfo();
     public byte[] payload = new byte[0];
     public int status = -1;
     public byte[] extra = new byte[0];
     public String message = "";
     public ColumnInfo trailer = new ColumnInfo();
     public byte[] signature = null;
     public String scheme = "";
     public String path = "";
     public String query = "";
     public String fragment = "";
     public byte[] checksum = null;
     public byte[] digest = null;

}
