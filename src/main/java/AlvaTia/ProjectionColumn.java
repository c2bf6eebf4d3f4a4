/*
 * Column description made of a name and a capabilities object; the key, read-only, nullable,
 * auto-increment and hidden queries all delegate to that object.
 */
package AlvaTia;

class ProjectionColumn extends DriverInfo
{
	private String name;
	private DatabaseCapabilities attributes;
	
	public ProjectionColumn(String name, DatabaseCapabilities attributes)
	{
		this.name = name;
		this.attributes = attributes;
	}
	
	@Override
	public String getName()
	{
		return this.name;
	}
	
	@Override
	public boolean isKey()
	{
		return this.attributes.isKey();
	}
	
	@Override
	public boolean isReadOnly()
	{
		return this.attributes.isReadOnly();
	}
	
	@Override
	public boolean isNullable()
	{
		return this.attributes.isNullable();
	}
	
	@Override
	public boolean isAutoIncrement()
	{
		return this.attributes.isAutoIncrement();
	}
	
	@Override
	public boolean isHidden()
	{
		return this.attributes.isHidden();
	}
	
	@Override
	public DatabaseCapabilities getCapabilities()
	{
		return this.attributes;
	}

	/**
	 * The copy shares the same capabilities instance, so a change made through one is seen by the
	 * other.
	 */
	@Override
	public DriverInfo copy()
	{
		return new ProjectionColumn(this.name, this.attributes);
	}
}
