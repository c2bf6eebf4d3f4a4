/*
 * Removes repeated values: filterDuplicate evaluates each element with the given expressions to
 * get a key, and replaces any element whose key was seen before with Values.EMPTY. A separate
 * counter grows via increment. reset zeroes the counter, clears the seen keys and then calls
 * onReset.
 */
package AlvaTia;

import java.util.HashSet;

public abstract class AbstractDedupState extends ExpressionState {
    private long counter;
    
    private HashSet<Object> seen;
    
    protected AbstractDedupState(final Object owner) {
        super(owner, -99, false);
        this.counter = 0L;
    }
    
    /**
     * Null or missing elements skip the check and are returned as given. If evaluation throws, the
     * element itself supplies the key.
     */
    ValueNode filterDuplicate(ValueNode element, final ExpressionSet expressions) {
        if (element != null && !element.isMissing()) {
            if (this.seen == null) {
                this.seen = new HashSet<Object>();
            }
            ValueNode subItem = element;
            try {
                subItem = Evaluator.evaluate(element, element.getContext(), element.getOptions(), expressions);
            }
            catch (Exception ex) {}
            if (this.seen.contains(subItem.getKey())) {
                element = Values.EMPTY;
            }
            else {
                this.seen.add(subItem.getKey());
            }
        }
        return element;
    }
    
    protected abstract void onReset();
    
    public AbstractDedupState copy() {
        final AbstractDedupState copy = this.createInstance();
        copy.counter = this.counter;
        // The set is copied, so the copy and the original track duplicates independently.
        copy.seen = (this.seen == null) ? null : new HashSet<Object>(this.seen);
        return copy;
    }
    
    protected abstract AbstractDedupState createInstance();
    
    public void reset() {
        this.counter = 0L;
        if (this.seen != null) {
            this.seen.clear();
        }
        this.onReset();
    }
    
    public void increment() {
        ++this.counter;
    }
    
    public long getCounter() {
        return this.counter;
    }
    
    protected void resetCounter() {
        this.counter = 0L;
    }
}
