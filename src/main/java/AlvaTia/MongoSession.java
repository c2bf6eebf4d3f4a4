package AlvaTia;

/**
 * The DriverSession of a MongoDB connection.
 */
public class MongoSession extends DriverSession {
    private final Connection2 connection;

    public MongoSession(Connection2 connection) {
        this.connection = connection;
    }

    @Override
    public Connection2 getConnection() {
        return this.connection;
    }
}
