/*
 * Pair of objects that also carries an enabled flag, which starts false.
 */
package AlvaTia;

class TaggedPair
  extends ObjectPair
{
  public boolean enabled = false;
  
  public TaggedPair(Object first, Object second)
  {
    super(first, second);
  }
}
