/*
 * Lists one catalog's tables: one per collection, plus one per qualifying array path found by
 * scanning each collection's documents. getColumns loads the collection names once. It then walks
 * every document through a row provider, using a stack of names as the current path, and collects
 * array paths into a map. Finally it turns the collections and map entries into TableInfo objects.
 * The static property lists are shared templates; the stack, map and StringBuilder are scratch
 * state for each scan.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;

/** List the collections in the current catalog. */
class NativeTableLister extends MongoCollectionMetadata {
    /**
     * Flat name/value lists: even positions hold property names and the following odd positions
     * their values.
     */
    private static final ArrayList<String> tableProperties2 = new ArrayList<String>();
    private static final ArrayList<String> arrayProperties = new ArrayList<String>();
    static {
        tableProperties2.add("NativeTableType");
        tableProperties2.add("____RELATIONAL_DATAMODEL_ARRAY");
        tableProperties2.add("IsInsertable");
        tableProperties2.add("true");
        tableProperties2.add("IsUpdateable");
        tableProperties2.add("true");
        tableProperties2.add("IsDeletable");
        tableProperties2.add("true");

        arrayProperties.add("NativeTableType");
        arrayProperties.add("ArrayObject");
        arrayProperties.add("IsInsertable");
        arrayProperties.add("true");
        arrayProperties.add("IsUpdateable");
        arrayProperties.add("true");
        arrayProperties.add("IsDeletable");
        arrayProperties.add("true");
    }
    private ArrayList<String[]> tableNames2 = new ArrayList<String[]>();
    /**
     * Set after the first load, so later calls reuse tableNames2 without loading again.
     */
    private boolean tablesLoaded2;
    /**
     * When set, this one provider supplies the documents for every collection instead of a new
     * cursor per collection.
     */
    private StatusProvider rowSource;

    /**
     * Scratch buffer for array path names, cleared before each use.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    @Override
    public TableInfo[] getColumns() throws DriverException {
        HashMap<String, String> arrays = new HashMap<String, String>();
        // Element 0 of each loaded entry is used below as the collection name.
        if (!tablesLoaded2) {
            loadCollections("TABLE", tableNames2, new ArrayList<String[]>());
            tablesLoaded2 = true;
        }
        Stack<String> stack = new Stack<String>();
	    for (int i = 0; i < tableNames2.size(); i ++) {
    		String collectionName =(String) tableNames2.get(i)[0];
            StatusProvider rowGenerator;
            if (rowSource != null) {
                rowGenerator = rowSource;
            } else {
                ConnectionConfig config = metadata.getSettings();
                // useFindApi chooses which cursor type reads the collection.
                if (!config.useFindApi) {
                    rowGenerator = new QueryCursor(metadata, name, collectionName);
                } else {
                    rowGenerator = new CursorPageIterator(metadata, name, collectionName);
                }
            }
    		// A failure in one collection is logged and the loop moves on to the next; finally
    		// pops the collection name pushed here.
    		try {
                stack.push(collectionName);
                walkNodes(arrays, rowGenerator, stack);
    		} catch (Exception e) {
                metadata.logMessage(StringUtils.getMessage(e), 0);
            } finally {
                stack.pop();
            }
    	}
        TableInfoList tableListBuilder = new TableInfoList();
        for (int i = 0; i < tableNames2.size(); i ++) {
            String[] table = tableNames2.get(i);
    		// Collection tables use the inherited tableProperties, not the static lists of this
    		// class.
    		TableInfo tableInfo = new TableInfo(this.dataNamespace, this.name, table[0], "TABLE", null, null, false, tableProperties);
            tableListBuilder.add(tableInfo);
        }
    	Enumeration<String> arrayNames = StringUtils.keys(arrays);
        while (arrayNames.hasMoreElements()) {
            String name = (String) arrayNames.nextElement();
            String value = (String) arrays.get(name);
            // Values starting with "__" mark array paths and get arrayProperties; any other value
            // gets tableProperties2.
            if (value.startsWith("__")) {
                TableInfo tableInfo = new TableInfo(this.dataNamespace, this.name, name, "TABLE", null, null, false, NativeTableLister.arrayProperties);
                tableListBuilder.add(tableInfo);
            } else {
                TableInfo tableInfo = new TableInfo(this.dataNamespace, this.name, name, "TABLE", null, null, false, NativeTableLister.tableProperties2);
                tableListBuilder.add(tableInfo);
            }
		}
        return tableListBuilder.toArray();
    }

    private void walkNodes(HashMap<String, String> arrays, StatusProvider rowGenerator, Stack<String> stack) throws Exception {
        // Walks each document the provider yields until isReady reports false, starting from the
        // collection's path on the stack.
        while (rowGenerator.isReady()) {
            DocumentBuilder data = rowGenerator.getStatus();
            collectPaths(data, arrays, stack);
        }
    }

    /**
     * True for a type 3 node, or for a type 4 node with a type 3 node below it reached through
     * type 4 nodes only; any other type ends the search with false.
     */
    private static boolean hasLeafNode(DocumentBuilder node) {
        if (node.type == 3) {
            return true;
        }
        if (node.type != 4) {
            return false;
        }
        for (int index = 0; index < node.childCount(); index ++) {
            if (hasLeafNode(node.getChild(index))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no direct child is of type 3 or 4; a childless node counts as flat.
     */
    private static boolean isFlat(DocumentBuilder node) {
        int childCount = node.childCount();
        for (int index = 0; index < childCount; index ++) {
            DocumentBuilder child = node.getChild(index);
            if (child.type == 4 || child.type == 3) {
                return false;
            }
        }
        return true;
    }

    private void collectPaths(DocumentBuilder node, HashMap<String, String> arrays, Stack<String> stack) throws Exception {
        // A node of type 4 becomes an array table named by its path.
        if (node.type == 4) {
            // Skipped: empty arrays, and arrays with a type 4 child but no type 3 node reachable
            // through type 4 nodes, such as an array holding only empty type 4 arrays.
            int childCount = node.childCount();
            if (childCount == 0) {
                return;
            }
            if (!hasLeafNode(node)) {
                if (!isFlat(node)) {
                    return;
                }
            }
            // Joins the escaped stack entries and the escaped node name with pathSeparator; stack
            // [orders] with node items gives escape(orders) + separator + escape(items).
            stringBuilder.setLength(0);
            for (int index = 0; index < stack.size(); index ++) {
                String name = (String) stack.get(index);
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(metadata.getSettings().pathSeparator);
                }
                stringBuilder.append(AbstractMetaQuery.escapeName(name, metadata.getSettings().pathSeparator));
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.append(metadata.getSettings().pathSeparator);
            }
            stringBuilder.append(AbstractMetaQuery.escapeName(node.name, metadata.getSettings().pathSeparator));
            // arrayName is taken before recursing because nested calls reset stringBuilder. The
            // first insertion of a path wins, so an array repeated across documents gives one
            // entry.
            String arrayName = stringBuilder.toString();
            if (!arrays.containsKey(arrayName)) {
                arrays.put(arrayName, "__" + arrayName);
            }
            // rowScanDepth caps how many elements of each array are inspected; -1 means all of
            // them.
            for (int index = 0; index < childCount; index ++) {
                if (metadata.getSettings().rowScanDepth != -1 && index >= metadata.getSettings().rowScanDepth) {
                    break;
                }
                DocumentBuilder child = node.getChild(index);
                collectChildPaths(node, child, arrays, stack);
            }
        } else {
            // A named node pushes its name so that descendants' paths include it, then pops it to
            // restore the stack for its siblings; a nameless node adds no path level.
            int childCount = node.childCount();
            if (childCount == 0) {
                return;
            }
            boolean exists = false;
            if (node.name != null) {
                stack.push(node.name);
                exists = true;
            }
            for (int index = 0; index < childCount; index ++) {
                DocumentBuilder child = node.getChild(index);
                collectPaths(child, arrays, stack);
            }
            if (exists) {
                stack.pop();
            }
        }
    }

    /**
     * Walks only the type 3 and 4 children of one array element. huh's name is pushed so their
     * paths sit under the array's name, with no level for the element itself.
     */
    private void collectChildPaths(DocumentBuilder huh, DocumentBuilder node, HashMap<String, String> arrays, Stack<String> stack) throws Exception {
        int childCount = node.childCount();
        for (int index = 0; index < childCount; index ++) {
            DocumentBuilder child = node.getChild(index);
            if (child.type == 4 || child.type == 3) {
                stack.push(huh.name);
                collectPaths(child, arrays, stack);
                stack.pop();
            }
        }
    }

}
