/*
 * Wraps a primary ColumnDefinition and an optional secondary one as one definition, and gathers
 * the arguments of both into the inherited arguments list. Table lookup, source items, columns and
 * the table identifier all come from the primary alone. Visitors walk the primary first and then
 * the secondary. Listeners and the SetOperation context are held here and not delegated. clone
 * copies the two child definitions and the listeners but shares the context.
 */
package AlvaTia;

public class CompositeSource extends ColumnDefinition
{
	/**
	 * Starts as an empty list, but setListeners may replace it with null, which getListeners then
	 * hides.
	 */
	private ExpressionList<SelectItem> listeners = new ExpressionList<SelectItem>();
	private SetOperation context;
	private ColumnDefinition primary;
	private ColumnDefinition secondary;

	public void setContext(SetOperation context)
	{
		this.context = context;
	}

	public SetOperation getContext()
	{
		return this.context;
	}

	public void setSecondary(ColumnDefinition secondary)
	{
		this.secondary = secondary;
		// Arguments taken from an earlier secondary stay in the list, because nothing is removed
		// before these are appended.
		if(this.secondary != null && this.secondary.getArguments() != null)
			for(ArgumentValue arg:this.secondary.getArguments())
				arguments.add(arg);
	}

	public ColumnDefinition getPrimary()
	{
		return this.primary;
	}

	public ColumnDefinition getSecondary()
	{
		return this.secondary;
	}

	public CompositeSource(ColumnDefinition primary, ModelContext context)
	{
		super(context);
		this.primary = primary;
		// A null primary, as clone() passes, adds no arguments here.
		if(this.primary != null && this.primary.getArguments() != null)
			for(ArgumentValue arg:this.primary.getArguments())
				arguments.add(arg);
	}

	@Override
	public void accept(Visitor visit) throws Exception {
		// The primary is visited before the secondary, and either one is skipped when it is null.
		if(this.primary != null) this.primary.accept(visit);
		if(this.secondary != null) this.secondary.accept(visit);
	}

	@Override
	public TableIdentifier findTable(String name)
	{
		return this.primary.findTable(name);
	}

	@Override
	public ExpressionList<SourceItem> getSourceItems()
	{
		return getPrimary().getSourceItems();
	}

	@Override
	public ExpressionList<Column> getColumns()
	{
		return this.primary.getColumns();
	}

	@Override
	public TableIdentifier getTableIdentifier()
	{
		return this.primary.getTableIdentifier();
	}

	@Override
	public void setColumns(ExpressionList<Column> columns)
	{
		getPrimary().setColumns(columns);
	}

	@Override
	public void setListeners(ExpressionList<SelectItem> listeners)
	{
		this.listeners = listeners;
	}

	@Override
	public ExpressionList<SelectItem> getListeners()
	{
		// On null a fresh empty list is returned on each call, so items added to that list are not
		// kept.
		return this.listeners == null ? new ExpressionList<SelectItem>() : this.listeners;
	}

	@Override
	public Object clone()
	{
		// Built with a null primary and a null context so the constructor adds nothing; copyFrom
		// then sets the fields from this instance.
		CompositeSource cs = new CompositeSource(null, null);
		cs.copyFrom(this);
		return cs;
	}

	@Override
	protected void copyFrom(PropertyNode from)
	{
		super.copyFrom(from);
		CompositeSource ct = (CompositeSource)from;
		this.listeners = ct.listeners == null ? null : (ExpressionList<SelectItem>)ct.listeners.clone();
		// The context is shared by reference, unlike the listeners and the two definitions, which
		// are cloned.
		this.context = ct.context;
		this.primary = ct.primary == null ? null : (ColumnDefinition)ct.primary.clone();
		this.secondary = ct.secondary == null ? null : (ColumnDefinition)ct.secondary.clone();
	}
}
