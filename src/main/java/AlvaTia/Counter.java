/*
 * Declares a DriverService whose static count starts at zero and is shared by every user of the
 * class.
 */
package AlvaTia;

public class Counter implements DriverService
{
  static int count = 0;

}
