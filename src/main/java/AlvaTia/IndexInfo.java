package AlvaTia;

/**
 * An index of a table as listed by the metadata (none are reported for collections).
 */
public class IndexInfo {
}
