/*
 * Lists schema names and returns one schema's text by name; MongoDBConnection installs one through
 * SchemaDefinitionAdapter.
 */
package cdata.jdbc.mongodb;

import java.util.List;

public interface ISchemaDefinition {
    List<String> listSchemas();

    String getSchema(String name) throws Exception;
}
