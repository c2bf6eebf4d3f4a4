/*
 * A RowBase made from two values, with its type set to 5 at construction.
 */
package AlvaTia;

public class ResultRow extends RowBase {
    public ResultRow(Object o1, Object o2) {
        super(o1, o2);
        setType(5);
    }
}
