/*
 * Combines the value ranges of a logical node's two sides when it is started, intersecting them
 * for And and uniting them for Or, and also reports the node's operand, nullability and raw value.
 */
package AlvaTia;

public class LogicalExpression
    extends BaseExpression
    implements Node {

private boolean nullable;
private Operand operand;
private StartVisitor context;

public LogicalExpression(OrExpression expression, Node parent, Operand operand, boolean nullable) {
	super("LOGICAL", parent, expression);
	this.operand = operand;
	this.nullable = nullable;
	}

public Operand getOperand() {
	return this.operand;
	}

public LogicalOperator getOperator() {
	return ((OrExpression)getExpression()).getOperator();
	}

public void start(StartVisitor context) throws Exception {
	super.start(context);
	
	// Kept because combine passes it to the RangeOps calls.
	this.context = context;
	ValueRange lvr = getLeft().getRange();
	ValueRange rvr = getRight().getRange();
	if (lvr == null && rvr == null) {
		return;
		}
	
	if (lvr != null && rvr != null) {
	    ValueRange vr = combine(lvr, rvr);
        applyRange(vr);
		}
	else {
	    // With only one side ranged, that range is applied only for And with ALL or Or with NONE;
	    // in every other case nothing is applied.
	    ValueRange vr = (lvr != null ? lvr : rvr);
        if (getOperator() == LogicalOperator.And && vr.equals(RangeOps.ALL) ||
        	getOperator() == LogicalOperator.Or  && vr.equals(RangeOps.NONE))
        		applyRange(vr);
		}
	}
	
protected ValueRange combine(ValueRange lvr, ValueRange rvr) {
    if (getOperator() == LogicalOperator.And) {
        return RangeOps.intersect(lvr, rvr, context);
		}

    if (getOperator() == LogicalOperator.Or) {
        return RangeOps.union(lvr, rvr, context);
		}

    // Any other operator fails this check, with EMPTY as the fallback result.
    Checks.check(false, "Not expected logical operator " + getOperator());	
	return RangeOps.EMPTY;
	}
	
protected ValueRange combineOther(ValueRange lvr, ValueRange rvr) {
	return combine(lvr, rvr);
	}
	
public boolean isNullable() {
	return super.isNullable() || nullable;
	}

public boolean isLogical() {
	return true;
	}

public boolean hasOperand() {
	return operand != null || super.hasOperand();
	}

public String getRawValue() {
	return this.operand == null ? null : this.operand.getTarget() == null ? null : this.operand.getTarget().getName();
	}
}
