package AlvaTia;

import java.util.List;

/**
 * A SchemaProvider over a user object of any class that has public listSchemas() and
 * getSchema(String) methods, called by name.
 */
public class ObjectSchemaDefinitionAdapter implements SchemaProvider {
    private final Object definition;

    public ObjectSchemaDefinitionAdapter(Object definition) {
        this.definition = definition;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> listSchemas() throws Exception {
        return (List<String>) this.definition.getClass().getMethod("listSchemas").invoke(this.definition);
    }

    @Override
    public String getSchema(String name) throws Exception {
        return (String) this.definition.getClass().getMethod("getSchema", String.class).invoke(this.definition, name);
    }
}
