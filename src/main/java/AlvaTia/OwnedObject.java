/*
 * Base class that keeps the OwnerRef given at construction and returns it through getOwner.
 */
package AlvaTia;

public abstract class OwnedObject
{
	OwnerRef owner;
	
	public OwnedObject(OwnerRef owner)
	{
		this.owner = owner;		
	}
	
	public OwnerRef getOwner()
	{
		return this.owner;
	}
}
