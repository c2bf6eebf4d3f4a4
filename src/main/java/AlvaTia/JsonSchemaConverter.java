/*
 * Turns JSON Schema text into trees of QueryBlock objects. parseSchemas parses the text once into
 * a JsonReader. It takes the given root path, or searches breadth-first for known root names, and
 * builds one converter per root, or per element of an array root. Each converter fills its blocks
 * breadth-first from a work queue: parse reads one schema object's keywords into its block, and
 * each subschema keyword only creates an empty block and queues it for a later pass. All methods
 * share the reader's position, so every read first calls setPath.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class JsonSchemaConverter {
	/**
	 * Element names that mark a schema root during automatic detection; a node with one of these
	 * names is taken whole and not searched further.
	 */
	private static final String[] SCHEMA_ROOT_KEYS = {
		"$jsonSchema", "schema", "jsonSchema", "root"
	};
	/**
	 * Keywords whose scalar values go into attributes; a non-scalar value for them, such as an
	 * object under additionalProperties, is dropped, while other unknown keywords go into
	 * properties.
	 */
	private static final String[] CONSTRAINT_KEYWORDS = {
		"maximum", "minimum", "exclusiveMaximum", "exclusiveMinimum",
		"multipleOf", "maxLength", "minLength", "pattern", "format",
		"maxItems", "minItems", "uniqueItems", "maxProperties", "minProperties",
		"$comment", "additionalProperties", "unevaluatedItems"
	};
	/**
	 * Shared by every method; each read first moves it with setPath, so no method may rely on the
	 * position another one left.
	 */
	private JsonReader reader;
	private QueryBlock rootSchema;
	private JsonPath rootPath;
	/**
	 * Blocks still waiting to be read; parse drains it while subschema keywords keep adding to it.
	 */
	private WorkQueue<SchemaTask> queue;

	/**
	 * Two forms of one location: pointer addresses the reader by 1-based child position,
	 * displayPath is the readable form used in errors, labels and definition keys.
	 */
	static class JsonPath {
		public final String pointer;
		public final String displayPath;

		public JsonPath(String pointer, String displayPath) {
			this.pointer = pointer;
			this.displayPath = displayPath;
		}

		/**
		 * index is the 1-based position among the parent's children, so child("type", 2) of /json
		 * gives pointer /json/[2] and display /json/type.
		 */
		public JsonPath child(String key, int index) {
			return new JsonPath(pointer + "/[" + index + "]", displayPath + "/" + key);
		}

		/**
		 * The first element keeps the array's own display path and later ones get index - 1 as
		 * suffix: under display /json/a, item 1 shows /json/a and item 3 shows /json/a[2].
		 */
		public JsonPath arrayItem(int index) {
			if (index == 1) {
				return new JsonPath(pointer + "/[" + index + "]", displayPath);
			}

			return new JsonPath(pointer + "/[" + index + "]", displayPath + "[" + (index - 1) + "]");
		}
	}

	static class SchemaTask {
		public final QueryBlock schema;
		public final JsonPath path;

		public SchemaTask(QueryBlock schema, JsonPath path) {
			this.schema = schema;
			this.path = path;
		}
	}

	/**
	 * Seeding the queue with the root makes parse begin at the root block, which it returns.
	 */
	private JsonSchemaConverter(JsonReader reader, JsonPath rootPath) {
		this.reader = reader;
		this.rootPath = rootPath;
		this.rootSchema = new QueryBlock();
		this.rootSchema.label = rootPath.displayPath;
		this.queue = new WorkQueue<SchemaTask>();
		this.queue.enqueue(new SchemaTask(this.rootSchema, this.rootPath));
	}

	private static DriverMessage.Builder newErrorBuilder(String fmt, Object ... args) {
		return new DriverMessage.Builder().setCategory(ErrorCategory.METADATA).setCode(327685).setMessage(ErrorMessages.format(fmt, args));
	}

	/**
	 * Returns one QueryBlock per root, or per element of an array root, in the order found; if no
	 * root is found the vector is empty.
	 */
	public static Vector<QueryBlock> parseSchemas(String schemaText, String schemaXPath) throws DriverException {
		JsonReader reader = new JsonReader();
		reader.config("StringProcessingOptions=3");
		reader.setBuildTree(true);
		reader.setInputData(schemaText);

		try {
			reader.parse();
		}
		catch(Exception e) {
			// A failed parse is rethrown as a DriverException carrying the metadata message.
			throw ErrorFactory2.wrap(e, newErrorBuilder("Unable to parse JSON Schema").build());
		}

		ArrayList<JsonPath> roots;
		if(StringUtils.isNullOrEmpty(schemaXPath)) {
			roots = collectSchemaPaths(reader);
		}
		else {
			roots = new ArrayList<JsonPath>();
			// An explicit path serves as both pointer and display text.
			roots.add(new JsonPath(schemaXPath, schemaXPath));
		}

		Vector<QueryBlock> schemas = new Vector<QueryBlock>();
		for(JsonPath root : roots) {
			// A missing root throws, discarding blocks already built for earlier roots.
			if(!reader.hasPath(root.pointer)) {
				throw ErrorFactory2.create(newErrorBuilder("Invalid root XPath: {0}", root.displayPath).build());
			}
			reader.setPath(root.pointer);

			if(reader.getElementType() == 1 /* array */) {
				int size = reader.getChildCount();
				for(int i = 1; i <= size; i++) {
					JsonPath rootChild = root.arrayItem(i);
					// All converters share one reader and each parse runs to completion before the
					// next starts.
					schemas.add(new JsonSchemaConverter(reader, rootChild).parse());
				}
			}
			else {
				schemas.add(new JsonSchemaConverter(reader, root).parse());
			}
		}

		return schemas;
	}
	//探测包含 JSON Schema 的 XPath
	private static ArrayList<JsonPath> collectSchemaPaths(JsonReader reader) {
		ArrayList<JsonPath> schemaPaths = new ArrayList<JsonPath>();
		// Breadth-first from /json: a node named by a root key is recorded and not entered; other
		// arrays and objects queue their children; scalars are dropped.
		WorkQueue<JsonPath> candidates = new WorkQueue<JsonPath>();
		candidates.enqueue(new JsonPath("/json", "/json"));
		while(candidates.size() > 0) {
			JsonPath current = candidates.dequeue();
			reader.setPath(current.pointer);
			if(reader.getElementType() == 1 /* array */) {
				if(StringUtils.contains(SCHEMA_ROOT_KEYS, reader.getElementName())) {
					schemaPaths.add(current);
				}
				else {
					int size = reader.getChildCount();
					for(int i = 1; i <= size; i++) {
						candidates.enqueue(current.arrayItem(i));
					}
				}
			}
			else if(reader.getElementType() == 0 /* object */) {
				if(StringUtils.contains(SCHEMA_ROOT_KEYS, reader.getElementName())) {
					schemaPaths.add(current);
				}
				else {
					int size = reader.getChildCount();
					for(int i = 1; i <= size; i++) {
						// getChildName is zero-based while the pointer index is one-based, hence i
						// - 1.
						candidates.enqueue(current.child(reader.getChildName(i - 1), i));
					}
				}
			}
		}

		return schemaPaths;
	}

	private QueryBlock parse() throws DriverException {
		// Each pass fills one block; blocks created for nested keywords are filled in later
		// passes, so the tree is complete only when the queue is empty.
		while(this.queue.size() > 0) {
			SchemaTask task = this.queue.dequeue();
			this.reader.setPath(task.path.pointer);
			// A true schema leaves its block empty and false is refused; any non-boolean element
			// that is not an object is an error.
			if(this.reader.getElementType() == 4 /* boolean */) {
				if(this.reader.getText().equals("true")) {
					continue;
				}
				else if(this.reader.getText().equals("false")) {
					throw ErrorFactory2.create(newErrorBuilder("At {0}: 'false' schema is not supported", task.path.displayPath).build());
				}
			}
			else if(this.reader.getElementType() != 0 /* object */) {
				throw ErrorFactory2.create(newErrorBuilder("At {0}: schema can only be an object or 'true'", task.path.displayPath).build());
			}

			int size = this.reader.getChildCount();
			for(int i = 1; i <= size; i++) {
				// Reset before each key because reading the previous keyword moved the reader.
				this.reader.setPath(task.path.pointer);
				String key = this.reader.getChildName(i - 1);
				JsonPath child = task.path.child(key, i);
				// Single-value keywords assign a field, so when id and $id both appear the later
				// one wins; list keywords append.
				switch(key) {
					case "id":
					case "$id":
						task.schema.name = readSimpleValue(child);
						break;

					case "$ref":
					case "$recursiveRef":
					case "$dynamicRef":
						// References are stored as display paths so they match definition keys.
						task.schema.limitText = resolveRef(child, readSimpleValue(child));
						break;

					case "$schema":
						task.schema.sortKey = readSimpleValue(child);
						break;

					case "title":
						task.schema.alias = readSimpleValue(child);
						break;

					case "description":
						task.schema.condition = readSimpleValue(child);
						break;

					case "required":
						readStringOrArray(child, task.schema.keys);
						break;

					case "type":
					case "bsonType":
						readStringOrArray(child, task.schema.fieldNames);
						break;

					case "contains":
						// contains holds one subschema, queued for a later pass.
						task.schema.grouped.add(parseSubschema(child));
						break;

					case "allOf": {
							parseSubschemas(child, task.schema.resolved);
							break;
						}
					case "anyOf": {
							parseSubschemas(child, task.schema.filtered);
							break;
						}
					case "oneOf":
						parseSubschemas(child, task.schema.unresolved);
						break;
					case "prefixItems": {
							parseSubschemas(child, task.schema.siblings);
							break;
						}
					case "items": {
							// items and prefixItems both append to siblings, in the order the keys
							// appear.
							parseSubschemaOrList(child, task.schema.siblings);
							break;
						}
					case "properties": {
							parseProperties(child, task.schema.children);
							break;
						}
					case "dependentSchemas": {
							parseProperties(child, task.schema.pending);
							break;
						}
					case "$defs":
					case "definitions": {
							parseDefinitions(child, task.schema.childrenByName);
							break;
						}
					case "dependentRequired": {
							parseDependentRequired(child, task.schema.options);
							break;
						}
					default:
						if(StringUtils.contains(CONSTRAINT_KEYWORDS, key)) {
							// readScalar yields null for objects and arrays, so those constraint
							// values are skipped.
							String value = readScalar(child);
							if(value != null) {
								task.schema.attributes.put(key, value);
							}
						}
						else {
							// Other keywords keep scalars, arrays as bracketed text, and elements
							// of type 5 as empty text; objects give null and are skipped.
							String value = readValueText(child);
							if(value != null) {
								task.schema.properties.put(key, value);
							}
						}

						break;
				}
			}
		}

		return this.rootSchema;
	}

	private String resolveRef(JsonPath context, String refValue) throws DriverException {
		// Only in-document fragments starting with # are accepted; any other reference is refused.
		if(!refValue.startsWith("#")) {
			throw ErrorFactory2.create(newErrorBuilder("At {0}: only fragment references are supported, but reference '{1}' is a URI", context.displayPath, refValue).build());
		}

		String displayPath = StringUtils.unescape(refValue.substring(1));
		// ~1 is replaced before ~0 so that an escaped ~01 ends as ~1; the reverse order would turn
		// it into /.
		displayPath = StringUtils.replace(displayPath, "~1", "/");
		displayPath = StringUtils.replace(displayPath, "~0", "~");
		// Prefixing the root display path matches the keys parseDefinitions stores: under root
		// /json/schema, #/$defs/addr becomes /json/schema/$defs/addr.
		displayPath = this.rootPath.displayPath + displayPath;
		return displayPath;
	}

	private String readScalar(JsonPath path) {
		this.reader.setPath(path.pointer);
		// Element types 2, 3 and 4 yield their text; every other type yields null.
		switch(this.reader.getElementType()) {
		case 4 /* boolean */:
		case 3:
		case 2 /* string */:
			return this.reader.getText();
		}

		return null;
	}

	private String readValueText(JsonPath path) {
		this.reader.setPath(path.pointer);
		switch(this.reader.getElementType()) {
		case 4 /* boolean */:
		case 3:
		case 2 /* string */:
			return this.reader.getText();
		case 5:
			return "";
		// Each element goes through readScalar, so ["a", {}] becomes [a, null].
		case 1 /* array */:{
				StringBuilder value = new StringBuilder("[");
				int size = this.reader.getChildCount();
				for(int i = 1; i <= size; i++) {
					String item = readScalar(path.arrayItem(i));
					if(item == null) {
						item = "null";
					}
					if(i > 1) {
						value.append(", ");
					}
					value.append(item);
				}

				value.append("]");
				return value.toString();
			}
		}

		return null;
	}

	private String readSimpleValue(JsonPath path) throws DriverException {
		this.reader.setPath(path.pointer);
		// Arrays and objects are refused; any other element type yields its text.
		if(this.reader.getElementType() == 1 /* array */ || this.reader.getElementType() == 0 /* object */) {
			throw ErrorFactory2.create(newErrorBuilder("At {0}: must be a simple value", path.displayPath).build());
		}

		return this.reader.getText();
	}

	private void readStringArray(JsonPath path, Vector<String> output) throws DriverException {
		this.reader.setPath(path.pointer);
		if(this.reader.getElementType() != 1 /* array */) {
			throw ErrorFactory2.create(newErrorBuilder("At {0}: must be an array", path.displayPath).build());
		}

		int size = this.reader.getChildCount();
		// Each element must be simple; on failure, elements already added stay in output.
		for(int i = 1; i <= size; i++) {
			JsonPath child = path.arrayItem(i);
			output.add(readSimpleValue(child));
		}
	}

	private void readStringOrArray(JsonPath path, Vector<String> output) throws DriverException {
		this.reader.setPath(path.pointer);
		// A single simple value or an array of them is accepted; both append to output rather than
		// replace it.
		if(this.reader.getElementType() == 1 /* array */) {
			readStringArray(path, output);
		}
		else if(this.reader.getElementType() == 0 /* object */) {
			throw ErrorFactory2.create(newErrorBuilder("At {0}: must be an array or a simple value", path.displayPath).build());
		}
		else {
			output.add(readSimpleValue(path));
		}
	}

	/**
	 * Reads nothing: it creates an empty block labelled with the display path and queues it, so
	 * the returned block is filled only when parse reaches it.
	 */
	private QueryBlock parseSubschema(JsonPath path) {
		SchemaTask task = new SchemaTask(new QueryBlock(), path);
		task.schema.label = path.displayPath;
		this.queue.enqueue(task);
		return task.schema;
	}

	private void parseSubschemaOrList(JsonPath path, Vector<QueryBlock> output) throws DriverException {
		this.reader.setPath(path.pointer);
		// An array gives one block per element; anything else is queued as a single subschema and
		// checked when parse reaches it.
		if(this.reader.getElementType() == 1 /* array */) {
			parseSubschemas(path, output);
		}
		else {
			output.add(parseSubschema(path));
		}
	}

	private void parseSubschemas(JsonPath path, Vector<QueryBlock> output) throws DriverException {
		this.reader.setPath(path.pointer);
		if(this.reader.getElementType() != 1 /* array */) {
			throw ErrorFactory2.create(newErrorBuilder("At {0}: must be an array", path.displayPath).build());
		}

		int size = this.reader.getChildCount();
		for(int i = 1; i <= size; i++) {
			this.reader.setPath(path.pointer);
			output.add(parseSubschema(path.arrayItem(i)));
		}
	}

	private void parseProperties(JsonPath path, Vector<QueryBlock> output) throws DriverException {
		this.reader.setPath(path.pointer);
		if(this.reader.getElementType() != 0 /* object */) {
			throw ErrorFactory2.create(newErrorBuilder("At {0}: must be an object", path.displayPath).build());
		}

		int size = this.reader.getChildCount();
		for(int i = 1; i <= size; i++) {
			this.reader.setPath(path.pointer);
			String key = this.reader.getChildName(i - 1);
			QueryBlock schema = parseSubschema(path.child(key, i));
			// Each property's block records the property name in type; blocks follow the object's
			// key order.
			schema.type = key;
			output.add(schema);
		}
	}

	private void parseDefinitions(JsonPath path, HashMap<String, QueryBlock> output) throws DriverException {
		this.reader.setPath(path.pointer);
		if(this.reader.getElementType() != 0 /* object */) {
			throw ErrorFactory2.create(newErrorBuilder("At {0}: must be an object", path.displayPath).build());
		}

		int size = this.reader.getChildCount();
		for(int i = 1; i <= size; i++) {
			this.reader.setPath(path.pointer);
			String key = this.reader.getChildName(i - 1);
			JsonPath child = path.child(key, i);
			QueryBlock schema = parseSubschema(child);
			schema.type = key;
			// Keyed by display path, the same form resolveRef produces.
			output.put(child.displayPath, schema);
		}
	}

	private void parseDependentRequired(JsonPath path, Hashtable<String, Vector<String>> output) throws DriverException {
		this.reader.setPath(path.pointer);
		if(this.reader.getElementType() != 0 /* object */) {
			throw ErrorFactory2.create(newErrorBuilder("At {0}: must be an object", path.displayPath).build());
		}

		int size = this.reader.getChildCount();
		// Each value must be an array of strings; a repeated key replaces the earlier list.
		for(int i = 1; i <= size; i++) {
			this.reader.setPath(path.pointer);
			String key = this.reader.getChildName(i - 1);
			JsonPath child = path.child(key, i);
			this.reader.setPath(child.pointer);
			if(this.reader.getElementType() != 1 /* array */) {
				throw ErrorFactory2.create(newErrorBuilder("At {0}: must be an array", child.displayPath).build());
			}

			Vector<String> relations = new Vector<String>();
			int count = this.reader.getChildCount();
			for(int i2 = 1; i2 <= count; i2++) {
				this.reader.setPath(child.pointer);
				JsonPath item = child.arrayItem(i2);
				this.reader.setPath(item.pointer);
				if(this.reader.getElementType() != 2 /* string */) {
					throw ErrorFactory2.create(newErrorBuilder("At {0}: must be an array", item.displayPath).build());
				}

				relations.add(this.reader.getText());
			}

			output.put(key, relations);
		}
	}
}
