package AlvaTia;

/**
 * One request to send through PagedResultSet: a command (command, or filter bytes on $cmd) or a
 * query on database.collection with filter and projection.
 */
class AuthRequest {
    public String database;
    public String collection;
    public String readPreference;
    public int skip;
    public int limit;
    public BsonWriter command;
    public byte[] filter;
    public byte[] projection;

    public AuthRequest(String database, String collection, String readPreference) {
        this.database = database;
        this.collection = collection;
        this.readPreference = readPreference;
    }
}
