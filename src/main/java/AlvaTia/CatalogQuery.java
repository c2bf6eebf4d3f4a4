package AlvaTia;

/**
 * The kind of a MongoDB table: a collection, a view, an array child table (ArrayObject),
 * a name that does not exist, or unknown.
 */
public enum CatalogQuery {
    Unknown,
    Collection,
    View,
    ArrayObject,
    NonExists
}
