/*
 * A ResultHandler whose display and configure methods do nothing, so any rows handed to it are
 * discarded.
 */
package AlvaTia;

class NoOpListener implements ResultHandler
{
  @Override
  public void display(ConnectionContext2 session, AttributeItem row)
    throws DriverException
  {
  }

  @Override
  public void configure(ConnectionContext2 session) throws DriverException
  {
  }
}
