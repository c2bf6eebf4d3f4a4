/*
 * Plain holder pairing a string value with an integer position.
 */
package AlvaTia;

final class Fragment {
  public int position;
  
  public String value;
}
