package AlvaTia;

/**
 * Marker interface for select queries.
 */
public interface SqlQueryable extends Queryable {
}
