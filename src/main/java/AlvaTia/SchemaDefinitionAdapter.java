/*
 * Adapts an ISchemaDefinition to the SchemaProvider interface by forwarding listSchemas and
 * getSchema to the wrapped definition, or answering with an empty list or null when none was
 * given.
 */
package AlvaTia;

import cdata.jdbc.mongodb.ISchemaDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the schemas of an ISchemaDefinition.
 */
public class SchemaDefinitionAdapter implements SchemaProvider {
    private ISchemaDefinition schemaDefinition;

    public SchemaDefinitionAdapter(ISchemaDefinition definition) {
        schemaDefinition = definition;
    }

    @Override
    public List<String> listSchemas() {
        // A null definition gives a new empty list, so callers can iterate without a null check.
        if (schemaDefinition == null)
            return new ArrayList<String>();
        return schemaDefinition.listSchemas();
    }

    @Override
    public String getSchema(String name) throws Exception {
        if (schemaDefinition == null)
            return null;

        return schemaDefinition.getSchema(name);
    }
}
