package AlvaTia;

import java.util.List;

/**
 * A source of table schemas given by the user instead of discovered from the server.
 */
public interface SchemaProvider {
    List<String> listSchemas() throws Exception;

    String getSchema(String name) throws Exception;
}
