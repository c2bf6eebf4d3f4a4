/*
 * Holds two TextHolder values and returns their text; clone is Object's shallow copy, so a clone
 * shares both holders with the original.
 */
package AlvaTia;

public class NamePair
implements Cloneable {
    private TextHolder first = new TextHolder();
    private TextHolder second = new TextHolder();

    public String getFirst() {
        return this.first.getText();
    }

    public String getSecond() {
        return this.second.getText();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
