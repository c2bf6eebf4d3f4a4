/*
 * Listener that adds batch callbacks carrying a count, an offset and per-entry flags.
 */
package AlvaTia;

public abstract interface ValueListener extends ValueBase {
  public abstract void onBatch(int count, int offset, boolean[] values);
}
