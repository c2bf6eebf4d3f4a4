/*
 * Lists the collections and views of the database named by this.name as table metadata.
 * loadCollections uses the listCollections command when the protocol supports it, splitting
 * results by type and capturing each validator when supported. Otherwise it reads collection names
 * from system.namespaces, which yields tables only. getColumns and getViews each load once and
 * cache. Because one load fills both lists, whichever list is already cached is given a throwaway
 * list so it is not appended to twice. Table validators are parsed as JSON schema to supply a
 * schema name and extra properties.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.Vector;

class MongoCollectionMetadata
extends TableSource {
    /**
     * Each entry holds the collection name and, when a validator was returned, its JSON as a
     * second element; view entries use the same shape.
     */
    private ArrayList<String[]> tableNames = new ArrayList();
    private ArrayList<String[]> viewNames = new ArrayList();
    private boolean tablesLoaded;
    private boolean viewsLoaded;
    /**
     * Flat key, value pairs: even positions hold property names, odd positions their values.
     */
    public static final ArrayList<String> tableProperties = new ArrayList<String>();
    public static final ArrayList<String> viewProperties = new ArrayList<String>();
    // Reads only the "name" field of each namespace document.
    private static PathNode nameProjection = PathNode.fromPaths(new String[]{"name"}, new String[]{"name"});

    static {
        tableProperties.add("NativeTableType");
        tableProperties.add("Collection");
        tableProperties.add("IsInsertable");
        tableProperties.add("true");
        tableProperties.add("IsUpdateable");
        tableProperties.add("true");
        tableProperties.add("IsDeletable");
        tableProperties.add("true");
        viewProperties.add("NativeTableType");
        viewProperties.add("View");
        viewProperties.add("IsInsertable");
        viewProperties.add("false");
        viewProperties.add("IsUpdateable");
        viewProperties.add("false");
        viewProperties.add("IsDeletable");
        viewProperties.add("false");
    }

    /**
     * Older-server path: queries system.namespaces with an empty filter and keeps only names of
     * this database in database.collection form. Example for database shop: shop.orders gives
     * orders, while shop.orders.$_id_ and other.x are skipped.
     */
    private void loadCollectionNames(String database, ArrayList<String[]> names) throws DriverException {
        AuthRequest authRequest = new AuthRequest(database, "system.namespaces", this.metadata.getSettings().readPreference);
        try {
            BsonWriter bsonWriter = new BsonWriter(null);
            bsonWriter.startDocument();
            bsonWriter.closeElement();
            authRequest.filter = bsonWriter.toByteArray();
            PagedResultSet pagedResultSet = new PagedResultSet(this.metadata, authRequest, new ResponseDecoder(this.metadata.getSettings(), nameProjection));
            String prefix = database + ".";
            while (pagedResultSet.nextRow()) {
                String namespace = (String)pagedResultSet.getObject(nameProjection.getIndex("name"));
                // Skip index namespaces and namespaces of other databases.
                if (namespace.contains(".$") || !namespace.startsWith(prefix)) continue;
                // Cuts at the first dot only, so shop.a.b gives a.b.
                names.add(new String[]{namespace.substring(namespace.indexOf(".") + 1)});
            }
            pagedResultSet.close();
        }
        catch (Exception exception) {
            // Any failure is rethrown as a retryable driver error whose flag is false only when
            // the root cause's error code is the string 13.
            throw ErrorMessages.newRetryableErrorWithCause(exception, !StringUtils.areEqual(ErrorFactory2.errorCode(ErrorFactory2.rootCause(exception)), "13"), StringUtils.messageOf(exception), new Object[0]);
        }
    }

    /**
     * Projection columns are positional: 0 is name, 1 is type, and 2 is options.validator, which
     * is requested only when the protocol supports validators. A type of VIEW, compared ignoring
     * case, goes to views; every other type goes to tables.
     */
    private void loadCollectionsByType(String database, String type, ArrayList<String[]> tables, ArrayList<String[]> views) throws DriverException {
        boolean withValidator;
        PathNode[] projections = null;
        withValidator = this.metadata.getSettings().protocolVersion.supportsValidator();
        if (withValidator) {
            projections = PathNode.parseEach(new String[]{"name", "type", "options.validator"}, new String[]{"name", "type", "options.validator"});
        } else {
            projections = PathNode.parseEach(new String[]{"name", "type"}, new String[]{"name", "type"});
        }
        try {
            CursorIterator cursorIterator = new CommandRunner(this.metadata).runCommandMapped("listCollections", projections, new Object[]{database, type});
            while (cursorIterator.moveNext()) {
                if (StringUtils.equalsIgnoreCase("VIEW", (String)cursorIterator.getValue(1))) {
                    if (withValidator && cursorIterator.getValue(2) != null) {
                        views.add(new String[]{(String)cursorIterator.getValue(0), (String)cursorIterator.getValue(2)});
                        continue;
                    }
                    views.add(new String[]{(String)cursorIterator.getValue(0)});
                    continue;
                }
                if (withValidator && cursorIterator.getValue(2) != null) {
                    tables.add(new String[]{(String)cursorIterator.getValue(0), (String)cursorIterator.getValue(2)});
                    continue;
                }
                tables.add(new String[]{(String)cursorIterator.getValue(0)});
            }
        }
        catch (Exception exception) {
            throw ErrorMessages.newRetryableErrorWithCause(exception, !StringUtils.areEqual(ErrorFactory2.errorCode(ErrorFactory2.rootCause(exception)), "13"), StringUtils.messageOf(exception), new Object[0]);
        }
    }

    protected void loadCollections(String type, ArrayList<String[]> tables, ArrayList<String[]> views) throws DriverException {
        if (this.metadata.getSettings().protocolVersion.supportsListCollections()) {
            this.loadCollectionsByType(this.name, type, tables, views);
        } else {
            // This path fills only tables, so views stay empty on such servers.
            this.loadCollectionNames(this.name, tables);
        }
    }

    @Override
    public TableInfo[] getColumns() throws DriverException {
        if (!this.tablesLoaded) {
            this.tableNames.clear();
            // Views are filled in the same pass unless they are already cached, in which case a
            // throwaway list keeps them from being duplicated. viewsLoaded is not set here, so a
            // later getViews still reloads views itself.
            this.loadCollections("TABLE", this.tableNames, this.viewsLoaded ? new ArrayList<String[]>() : this.viewNames);
            this.tablesLoaded = true;
        }
        if (this.tableNames.size() == 0) {
            return new TableInfo[0];
        }
        TableInfo[] tableInfoArray = new TableInfo[this.tableNames.size()];
        for (int i = 0; i < this.tableNames.size(); ++i) {
            ArrayList<String> properties = null;
            String[] entry = this.tableNames.get(i);
            String collection = entry[0];
            String validator = null;
            if (entry.length > 1) {
                validator = entry[1];
            }
            String schemaName = null;
            // Only the first parsed schema counts: its alias becomes the schema name, and the
            // validator JSON is appended to a copy of tableProperties under the ____$JSONSCHEMA
            // key. A parse error is rethrown naming the collection and the JSON.
            if (!StringUtils.isNullOrEmpty(validator)) {
                try {
                    Vector schemas = JsonSchemaConverter.parseSchemas(validator, "");
                    if (schemas.size() > 0) {
                        schemaName = ((QueryBlock)schemas.get(0)).alias;
                        properties = new ArrayList<String>();
                        properties.addAll(tableProperties);
                        properties.add("____$JSONSCHEMA");
                        properties.add(validator);
                    }
                }
                catch (DriverException driverException) {
                    throw ErrorFactory2.create(ErrorMessages.newErrorWithCause(driverException, "Validation rule parsing failed on collection: {0}. The detailed JSON info: {1}.", new Object[]{collection, validator}));
                }
            }
            // Tables without a usable validator share the static tableProperties list.
            tableInfoArray[i] = new TableInfo(this.dataNamespace, this.name, collection, "TABLE", null, schemaName, false, properties != null ? properties : tableProperties);
        }
        return tableInfoArray;
    }

    public TableInfo[] getViews() throws DriverException {
        if (!this.viewsLoaded) {
            this.viewNames.clear();
            // Mirrors getColumns: tables found in this pass are kept only if tables are not cached
            // yet.
            this.loadCollections("VIEW", this.tablesLoaded ? new ArrayList<String[]>() : this.tableNames, this.viewNames);
            this.viewsLoaded = true;
        }
        if (this.viewNames.size() == 0) {
            return new TableInfo[0];
        }
        TableInfo[] tableInfoArray = new TableInfo[this.viewNames.size()];
        for (int i = 0; i < this.viewNames.size(); ++i) {
            String view = this.viewNames.get(i)[0];
            // Only the name is used; any validator stored for a view is ignored, and every view
            // gets the static viewProperties.
            tableInfoArray[i] = new TableInfo(this.dataNamespace, this.name, view, "VIEW", null, null, false, viewProperties);
        }
        return tableInfoArray;
    }
}
