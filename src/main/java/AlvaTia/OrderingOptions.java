package AlvaTia;

/**
 * How StringListOrdering groups names: by the parts between delimiters when useDelimiter is set.
 */
class OrderingOptions {
    public boolean useDelimiter;
    public String delimiter = ".";
}
