package AlvaTia;

class NoOpListener implements ResultHandler
{
  @Override
  public void onRow(ConnectionContext2 session, AttributeItem row)
    throws DriverException
  {
  }

  @Override
  public void onComplete(ConnectionContext2 session) throws DriverException
  {
  }
}
