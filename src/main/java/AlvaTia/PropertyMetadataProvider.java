package AlvaTia;

/**
 * A table of connection-property definitions: 19 strings per property, one after another.
 */
public interface PropertyMetadataProvider {
    String[] getValues();
}
