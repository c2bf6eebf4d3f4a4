package AlvaTia;

/**
 * An index a DDL statement declares; the parser of this driver builds no such node.
 */
public abstract class IndexDefinition {
}
