/*
 * Access rule that grants everything: evaluate always answers YES, applyResult does nothing, and
 * clone hands back this same instance.
 */
package AlvaTia;

final class AllowAllRule extends AccessRule {
    public AllowAllRule(String title) {
        super(title);
    }

    @Override
    public RuleResult evaluate(RuleContext context) {
        return RuleResult.YES;
    }

    @Override
    public Object clone() {
        return this;
    }

    @Override
    public void applyResult(RuleContext context, RuleResult result) {
        // noop
    }
}
