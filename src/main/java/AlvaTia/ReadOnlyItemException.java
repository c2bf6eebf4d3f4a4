/*
 * Reports a change to an item that cannot be modified, with fixed arguments.
 */
package AlvaTia;

class ReadOnlyItemException extends DriverException {
  public ReadOnlyItemException() {
    super("rsb:item", "This item cannot be modified.");
  }
}
