package AlvaTia;

/**
 * Something that accepts a visitor within a connection context.
 */
public interface Visitable {

  void accept(ConnectionContext2 connection, AttributeItem visitor) throws DriverException;
  }
