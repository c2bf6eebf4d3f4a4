/*
 * Each create call returns a new active AttributeValueMapper backed by a new, empty AttributeItem.
 */
package AlvaTia;

public class ProfileFactory
{
	public static ValueMapper create()
	{
		AttributeValueMapper provider = null;
		
		AttributeItem config = new AttributeItem();
        provider = new AttributeValueMapper(config);
		provider.setActive(true);
        
        return provider;
	}
}
