/*
 * Wraps one physical JDBC connection for pooling, handing out a ConnectionWrapper as the logical
 * connection and reporting close and error events to registered listeners. getConnection reuses
 * the current wrapper until it reports closed, then builds a new one around the same physical
 * connection and this object. close shuts both connections and drops every listener. Listener
 * changes and event delivery lock the listener vector.
 */
package cdata.jdbc.mongodb;

import AlvaTia.ConnectionHelper;
import AlvaTia.ConnectionWrapper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class MongoDBPooledConnection implements PooledConnection {

  private final Vector<ConnectionEventListener> listeners = new Vector<ConnectionEventListener>();
  private Connection physicalConnection;
  /**
   * Null until the first getConnection call and again after close; replaced whenever the previous
   * wrapper reports closed.
   */
  private Connection logicalConnection;

  MongoDBPooledConnection(Connection connection) throws SQLException {
    this.physicalConnection = connection;
    this.logicalConnection = null;
  }

  @Override
  public Connection getConnection() throws SQLException {
    if (this.physicalConnection == null) {
      Exception e = new Exception("Invalid physical connection.");
      // Listeners hear of the failure as a connection error before the caller receives the
      // exception.
      fireConnectionEvent(2, e);
      throw ConnectionHelper.toSQLException(e);
    }

    // A closed wrapper is never reopened; a fresh one is built, so getConnection after a close
    // returns a new object over the same physical connection.
    if (this.logicalConnection == null || this.logicalConnection.isClosed()) {
      this.logicalConnection = new ConnectionWrapper(physicalConnection, this);
    }

    return this.logicalConnection;
  }

  @Override
  public void addConnectionEventListener(ConnectionEventListener listener) {
    synchronized (this.listeners) {
      this.listeners.add(listener);
    }
  }

  @Override
  public void close() throws SQLException {
    // The logical connection closes before the physical one, and each field is nulled, so a
    // repeated close does nothing further and later getConnection calls fail.
    synchronized (this) {
      if (null != this.logicalConnection) {
        this.logicalConnection.close();
        this.logicalConnection = null;
      }

      if (null != this.physicalConnection) {
        this.physicalConnection.close();
        this.physicalConnection = null;
      }
    }
    synchronized (this.listeners) {
      this.listeners.clear();
    }
  }

  @Override
  public void removeConnectionEventListener(ConnectionEventListener listener) {
    synchronized (this.listeners) {
      this.listeners.remove(listener);
    }
  }

  @Override
  public void addStatementEventListener(StatementEventListener listener) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void removeStatementEventListener(StatementEventListener listener) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  // eventType: 1 = connection closed, 2 = connection error occurred
  public void fireConnectionEvent(int eventType, Exception ex) {
    synchronized (this.listeners) {
      for (int i = 0; i < listeners.size(); ++i) {
        ConnectionEventListener listener = listeners.elementAt(i);
        if (listener != null) {
          // A new event is built for each listener; an event type other than 1 or 2 notifies
          // nobody.
          ConnectionEvent event = new ConnectionEvent(this, ConnectionHelper.toSQLException(ex));
          switch (eventType) {
            case 1:
              listener.connectionClosed(event);
              break;
            case 2:
              listener.connectionErrorOccurred(event);
              break;
            default:
              break;
          }
        }
      }
    }
  }
}
