/*
 * Builds a path tree from a table name and records the table node, its name and whether the table
 * is an array type. forColumn only parses the name, while forTable also parses with the configured
 * path separator and lists the source's tables and views to read the NativeTableType of the entry
 * with the same name. Both return null when the table node has no children; forTable also returns
 * null for a native type other than the two array kinds. getName and getQualifiedName walk down
 * the first child of each node.
 */
package AlvaTia;

final class TableDescriptor
{

	public final String name;
	public final PathNode tableItem;

	private final boolean isArray;

	private TableDescriptor(String name, PathNode tableItem, boolean isArrayObject)
	{
		this.name = name;
		this.tableItem = tableItem;
		this.isArray = isArrayObject;
	}

	public static TableDescriptor forColumn(TableIdentifier table)
	{
		final String sourceTable = table.getName();
		// Root node created with tablename
		PathNode root = PathNode.fromPaths(new String[]{sourceTable}, new String[]{sourceTable});
		// The first child of the root is taken as the table node.
		PathNode tableItem = root.children.get(0);
		if (tableItem.children == null || 0 == tableItem.children.size())
		{
			// Table has no children
			return null;
		}
		String name = tableItem.name;

		return new TableDescriptor(name, tableItem, false);
	}

	public static TableDescriptor forTable(TableIdentifier table, ConnectionSettings2 conn)
	{
		String name = null;
		final String sourceTable = table.getName();
		// Root node created with tablename
		ConnectionConfig config = ConnectionConfig.fromProperties(conn);
		PathNode root = PathNode
				.fromPaths(new String[]{sourceTable}, new String[]{sourceTable}, ",", config.pathSeparator);
		PathNode tableItem = root.children.get(0);
		if (tableItem.children == null || 0 == tableItem.children.size())
		{
			// Table has no children
			return null;
		}
		name = tableItem.name;

		String tableType = null;

		TableInfo[] infos;

		TableInfoList list = new TableInfoList();

		try
		{
			if (conn instanceof Connection2 && ((Connection2) conn).hasSource())
			{
				DataSource source = ((Connection2) conn).getSource();
				// walk the wrapped sources until a MongoConnection3 is found
				while (!(source instanceof MongoConnection3) && ((source = source.getWrapped()) != null))
					;
				// If no MongoConnection3 is found in the wrapper chain, source ends as null, the
				// list stays empty and the descriptor is built as non-array.
				if (source != null)
				{
					list.addAll(source.getTables(null, table.getSchema(), null, new String[]{"TABLE", "VIEW"}));
				}
			}
			else
			{
				final TableInfo[] tables = conn.getTables(null, table.getSchema(), null);
				final TableInfo[] views = conn.getViews(null, table.getSchema(), null);
				list.addAll(tables);
				list.addAll(views);
			}
			infos = list.toArray();
		}
		catch (Exception ex)
		{
			// Any failure while listing tables is rethrown through ErrorFactory2 with the original
			// exception as cause.
			throw ErrorFactory2
					.create(ErrorMessages.newErrorWithCause(ex, StringUtils.getMessage(ex)));
		}

		for (TableInfo t : infos)
		{
			// Entries with no native type or with another name are skipped; the first match
			// decides the result.
			if (null == t.getProperty("NativeTableType"))
			{
				continue;
			}
			if (!StringUtils.textEquals(sourceTable, t.getName()))
			{
				continue;
			}

			if (StringUtils.textEquals("____RELATIONAL_DATAMODEL_ARRAY", t.getProperty("NativeTableType")))
			{
				// Both array types end the search, but only "ArrayObject" makes isArrayType true.
				tableType = "____RELATIONAL_DATAMODEL_ARRAY";
			}
			else if (StringUtils.textEquals("ArrayObject", t.getProperty("NativeTableType")))
			{
				tableType = "ArrayObject";
			}
			else if (StringUtils.textEquals("Collection", t.getProperty("NativeTableType"))
					|| StringUtils.textEquals("View", t.getProperty("NativeTableType")))
			{
				return null;
			}
			else
			{
				return null;
			}

			break;
		}

		// If no entry matched, tableType stays null and the descriptor is non-array.
		return new TableDescriptor(name, tableItem, "ArrayObject".equals(tableType));
	}

	public String getName()
	{
		return 	tableItem.children.get(0).name;

	}

	public String getQualifiedName()
	{
		PathNode curNode = tableItem;
		StringBuilder sb = new StringBuilder();
		do
		{
			// Follows the first child at each level and joins the names with dots, e.g. a chain a,
			// b, c gives "a.b.c"; the table node's own name is not included.
			curNode = curNode.children.get(0);
			if (sb.length() > 0)
			{
				sb.append(".");
			}
			sb.append(curNode.name);
			if (curNode.children != null && curNode.children.size() > 0 )
				continue;
			break;
		} while (true);
		return sb.toString();
	}

	public boolean isArrayType()
	{
		return isArray;
	}

}
