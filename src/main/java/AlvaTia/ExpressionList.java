package AlvaTia;

import java.util.ArrayList;

/**
 * A list of syntax-tree items; clone copies the items too.
 */
public class ExpressionList<T> extends ArrayList<T> {

    @Override
    public Object clone() {
        ExpressionList<Object> copy = new ExpressionList<Object>();
        for (T item : this) {
            copy.add(item instanceof Copyable ? ((Copyable) item).clone() : item);
        }
        return copy;
    }
}
