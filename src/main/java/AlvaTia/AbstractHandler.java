/*
 * Contract for column handlers: accepts tests a type code and a catalog, schema, table and column,
 * and transform rewrites a Column.
 */
package AlvaTia;

abstract class AbstractHandler
{
	protected abstract boolean accepts(int type, String catalog, String schema, String table, String column);

	protected abstract Column transform(Column column);
}
