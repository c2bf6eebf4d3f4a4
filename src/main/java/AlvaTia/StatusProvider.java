/*
 * Interface reporting whether something is ready, which may throw, and returning its status as a
 * DocumentBuilder.
 */
package AlvaTia;

public abstract interface StatusProvider
{
  public abstract boolean isReady()
    throws Exception;

  public abstract DocumentBuilder getStatus();
}
