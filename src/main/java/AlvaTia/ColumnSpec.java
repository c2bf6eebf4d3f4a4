/*
 * Takes its name from the first child, preferring the typed child at index 0, or returns empty
 * with no children; the constructor reserves two child slots.
 */
package AlvaTia;

public class ColumnSpec extends ExpressionNode {
    @Override
    public String getName() {
        if (hasChildAt(0)) {
            return getTypedChild(0).getName();
        }

        if (getChildCount() > 0) {
            return getChild(0).getName();
        }

        return "";
    }

    @Override
    public String toString() {
        return "{ " + this.getName() + "[" + this.getStart() + "," + this.getEnd() + "] }";
    }

    public ColumnSpec() {
        super();
        setChildCount(2);
    }
}
