/*
 * A java.sql.Connection type that adds no members of its own.
 */
package AlvaTia;

public interface MongoConnection extends java.sql.Connection
{

}
