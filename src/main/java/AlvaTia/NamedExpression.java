/*
 * An ExpressionNode built from a name and metadata, with null passed as its first argument.
 */
package AlvaTia;

final class NamedExpression extends ExpressionNode {

    public NamedExpression(String name, NodeMetadata metadata) {
        super(null, name, metadata);
    }
}
