/*
 * Query node that hands all work to its first child: visiting runs the base visit and then the
 * child's, and evaluation returns whatever the child resolves against the end visitor. The column
 * metadata it reports pairs the node's own column name and data type with the sizes, precision,
 * scale and radix of TypeBounds.DEFAULT.
 */
package AlvaTia;

import java.util.List;

class DelegatingQueryHandler extends QueryHandlerBase {
    public DelegatingQueryHandler(ElementDecoder decoder, Node node) {
        super(decoder, node);
    }

    @Override
    protected ColumnMeta getColumnMeta(StartVisitor encoder) throws Exception {
        TypeBounds emptyBounds = TypeBounds.DEFAULT;
        return new ColumnMeta(-1, "", "", (String) null, (String) null, getColumnName(), this.dataType,
                emptyBounds.columnSize, 0, emptyBounds.precision, emptyBounds.scale, emptyBounds.radix, false, false,
                false, true, true, false, false, (String) null, (String) null,
                (List) null);
    }

    @Override
    public void visit(StartVisitor visitor) throws Exception {
        super.visit(visitor);
        ((ElementNode) getChildren().get(0)).visit(visitor);
    }

    @Override
    protected NodeResult evaluate(EndVisitor endVisitor, ColumnMeta meta, boolean deep) throws Exception {
        ElementNode child = (ElementNode) getChildren().get(0);
        return child.resolve(endVisitor);
    }
}
