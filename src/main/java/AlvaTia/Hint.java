package AlvaTia;

/**
 * Base of the conditions of a WHERE clause.
 */
public abstract class Hint extends Expression {
}
