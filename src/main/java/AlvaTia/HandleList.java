/*
 * Typed view over ItemList: casts the item at an index to Handle, so an item of another type fails
 * with ClassCastException.
 */
package AlvaTia;

class HandleList
  extends ItemList
{
  public Handle getHandle(int index)
  {
    return (Handle)items.get(index);
  }
}
