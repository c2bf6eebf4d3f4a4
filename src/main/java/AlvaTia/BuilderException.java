package AlvaTia;

/**
 * A schema file (.rsd) that cannot be built from what it was given.
 */
public class BuilderException extends DriverException {
    public BuilderException(String message) {
        super("SchemaXmlBuilder", message);
    }
}
