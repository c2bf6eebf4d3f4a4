/*
 * Pairs two package-visible int bounds, low and high; no ordering between them is checked.
 */
package AlvaTia;

public class IntRange
{
  int low;
  int high;

  IntRange(int aLow, int aHigh)
  {
    this.low = aLow;
    this.high = aHigh;
  }
}
