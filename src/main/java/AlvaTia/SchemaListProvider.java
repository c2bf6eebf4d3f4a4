package AlvaTia;

import cdata.jdbc.mongodb.ISchemaDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the schemas of an ISchemaDefinition.
 */
public class SchemaListProvider implements SchemaSource {
    private ISchemaDefinition schemaDefinition;

    public SchemaListProvider(ISchemaDefinition definition) {
        schemaDefinition = definition;
    }

    @Override
    public List<String> listSchemas() {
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
