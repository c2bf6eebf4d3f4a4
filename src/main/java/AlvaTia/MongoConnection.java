package AlvaTia;

public interface MongoConnection extends BaseConnection
{

}
