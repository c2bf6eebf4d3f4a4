/*
 * Arithmetic, string concatenation and bitwise AND operator kinds.
 */
package AlvaTia;

public enum Operator
{
    CONCAT,
    PLUS,
    MINUS,
    MULTIPLY,
    DIVIDE,
    MODULUS,
    BitwiseAND;

}
