/*
 * Cursor whose field metadata copies the base field's and replaces the type-related parts with
 * bounds resolved from the session's schema. The private copy constructor exists only for
 * copyCursor.
 */
package AlvaTia;

class SchemaAwareCursor extends BaseCursor {

	public SchemaAwareCursor(CursorSource source, Node executionContext, String uri) {
		super((ArgumentValue) source.getSource(), executionContext, uri);
	}

	private SchemaAwareCursor(SchemaAwareCursor source) throws Exception {
		super(source);
	}

	@Override
	protected Cursor copyCursor() throws Exception {
		return new SchemaAwareCursor(this);
	}

	@Override
	protected ColumnMeta buildField(String label, int column, int index, StartVisitor vc) throws Exception {
		// A new SchemaResolver is built for every field from the settings' database and resolves
		// the schema of the visitor's session context.
		ColumnMeta source = super.buildField(label, column, index, vc);
		SessionContext c = vc.getContext();

		SchemaResolver resolver = new SchemaResolver(getSettings().getDatabase());
		SchemaRef caller = c.getSchema();
		TypeBounds typeBounds = resolver.resolve(caller);

		// Every other property comes from the base field. The resolved type name goes through
		// TypeConverter.toJavaType, and the minimum, maximum and radix come from the resolved
		// TypeBounds.
		ColumnMeta output = new ColumnMeta(source.getCatalog(), source.getSchema(), source.getTable(), source.getLabel(),
		                                   source.getType(), source.getTypeName(), source.getPrecision(),
		                                   TypeConverter.toJavaType(typeBounds.typeName), source.getDisplaySize(),
		                                   typeBounds.minBound, typeBounds.maxBound, typeBounds.radix, source.isNullable(),
		                                   source.isSigned(), source.isCaseSensitive(),
		                                   source.isSearchable(), source.isCurrency(), source.isAutoIncrement(), source.isReadOnly(),
		                                   source.isWritable(), source.isDefinitelyWritable(),
		                                   ColumnTypes.fromColumn((ColumnDescription) source));

		// A second resolution is applied to the cursor after the output is built, so it doesn't
		// change the metadata returned here.
		applyResolution(resolver.resolve(caller, null));
		return output;
	}
}
