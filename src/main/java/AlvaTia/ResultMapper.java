/*
 * Maps a column to metadata by finding it in the key owner list and using the same index into the
 * type arrays.
 */
package AlvaTia;

class ResultMapper extends ColumnResolver
{
	private ExpressionList<Column> keyOwners;
	private ExpressionList<Column> valueOwners;
	private ColumnInfo2[] keyTypes;
	private ColumnInfo2[] valueTypes;

	public ResultMapper(ExpressionList<Column> keyOwners, ExpressionList<Column> valueOwners, ColumnInfo2[] valueTypes,
						ColumnInfo2[] keyTypes)
	{
		this.keyOwners = keyOwners;
		this.valueOwners = valueOwners;
		this.keyTypes = keyTypes;
		this.valueTypes = valueTypes;
	}

	@Override
	public ColumnInfo2 mapRow(TableIdentifier table, Column name)
			throws Exception
	{
		ColumnInfo2 keyType = null;
		ColumnInfo2 valueType = null;
		Column owner = null;
		int i = keyOwners.indexOf(name);
		if (i > -1)
		{
			keyType = keyTypes[i];
			// Without value types the key type serves as the value type too.
			valueType = (valueTypes == null) ? keyType : valueTypes[i];
			owner = keyOwners.get(i);

			// The owner's label and type name win, and the key type's are used only when the
			// owner's are null.
			String reaction = (owner.getLabel() == null) ? keyType.getLabel() : owner.getLabel();
			String xId = (owner.getTypeName() == null) ? keyType.getTypeName() : owner.getTypeName();

			return ColumnMeta.create(i, owner.getSource(), null, reaction, xId, valueType);
		}

		// Columns not among the key owners give null.
		return null;
	}
}
