/*
 * Aggregate function registered under DEFAULT_NAME with -5 as its second argument.
 */
package AlvaTia;

class DefaultPriorityEntry extends AggregateFunction {
    public DefaultPriorityEntry() {
        super(DEFAULT_NAME, -5);
    }
}
