/*
 * Holds the column expressions of a merge insert, owned under the MERGE_INSERT clause type.
 */
package AlvaTia;

public class MergeInsertOperation extends OwnedObject
{
	private ExpressionList<Column> operations;

	public MergeInsertOperation(ExpressionList<Column> operations)
	{
		super(ClauseType.MERGE_INSERT);

		this.operations = operations;
	}

	public ExpressionList<Column> getOperations()
	{
		return operations;
	}
}
