/*
 * Pairs two column descriptions with an int bit mask; hasFlag reports whether the result of ANDing
 * the mask with the given flag is above zero.
 */
package AlvaTia;

class ColumnFlags {
    public ColumnInfo2 firstColumn;
    public ColumnInfo2 secondColumn;
    public int flags;

    public ColumnFlags(ColumnInfo2 firstColumn, ColumnInfo2 secondColumn, int flags) {
        this.firstColumn = firstColumn;
        this.secondColumn = secondColumn;
        this.flags = flags;
    }

    public boolean hasFlag(int flag) {
        return (this.flags & flag) > 0;
    }
}
