/*
 * Static helpers that find a node in a BSON document tree by following a path, then turn it into
 * output. The output can be one cell value, rows of named fields taken from an array, or an
 * extended JSON string. findNode follows only the first child of each path level, so a path is
 * treated as a single chain of names.
 */
package AlvaTia;

import java.util.ArrayList;

final class BsonUtil {

	static void fillOutputValue(Object[] output, DocumentBuilder root, PathNode path, boolean optimizedWrite,
			DatetimeFormat format, ReadLevelHolder valueEncoder) {
		if (null == root)
			return;

		DocumentBuilder node = findNode(root, path);

		Object value = null;
		if (null != node) {
			// Types 3 and 4 are the container kinds that ExtendedJsonWriter opens with braces and
			// brackets, so they are serialized to JSON text instead of being returned raw.
			if (node.type == 3 || node.type == 4) {
				ExtendedJsonWriter json = new ExtendedJsonWriter(optimizedWrite, format, valueEncoder);
				json.serialize(node);
				value = json.getResult();
			} else if (node.type == 9 || node.type == 17) {
				// For types 9 and 17 the value is cast to Long, so any other value type fails
				// here.
				value = new LongValue((Long) node.value);
			} else
				value = node.value;
		}

		// The slot is chosen by the path's index; a path that matches no node stores null there.
		output[path.index] = value;
	}

	static DocumentBuilder findNode(DocumentBuilder root, PathNode path) {
		if (null == root)
			return null;

		// A leaf path matches when its name equals the root's name, or when it is "$ROOT", which
		// matches any root.
		if (null == path.children) {
			if (path.name.equals(root.name))
				return root;

			if (path.name.equals("$ROOT"))
				return root;

			return null;
		}

		PathNode child = path.children.get(0);
		return findNode(root.getChildByName(child.name), child);
	}

	static ArrayList<Object[]> extractColumns(DocumentBuilder root, PathNode path, String... fields) {
		DocumentBuilder node = findNode(root, path);
		MongoSqlUtils.requireNonNull(node, PathNode.join(path, "."));
		// The node must be type 4; each child becomes one row with one cell per requested field,
		// and a field the child lacks stays null.
		MongoSqlUtils.requireEqual(Integer.valueOf(4), Integer.valueOf(node.type), "EType");

		ArrayList<Object[]> result = new ArrayList<>();
		for (int i = 0; i < node.childCount(); i++)
		{
			DocumentBuilder elem = node.getChild(i);
			Object[] row = new Object[fields.length];
			for (int j = 0; j < fields.length; j++)
			{
				DocumentBuilder child = elem.getChildByName(fields[j]);
				if (null != child)
					row[j] = child.value;
			}
			result.add(row);
		}

		return result;
	}

	static String elementToString(DocumentBuilder elem, ConnectionConfig config) {
		MongoSqlUtils.requireNonNull(elem, "BSONElement");
		ExtendedJsonWriter writer = new ExtendedJsonWriter(config.strictMode, config.datetimeFormat,
				config.readLevelHolder);
		writer.serialize(elem);
		return (String) writer.getResult();
	}

}
