/*
 * Works out the result type of a SUM call from the base aggregate type: TINYINT becomes INTEGER,
 * SMALLINT or INTEGER becomes BIGINT, and the codes 5000 to 5002 are mapped onward as listed.
 * Bounds for a widened type come from SqlTypes.getBounds.
 */
package AlvaTia;

import java.util.List;

// SUM widens the argument's type where needed; other types keep the base result type.
public final class SumFunction extends AggregateFunction {

    private TypeBounds cachedType;

    public SumFunction(FunctionCall n, List<SqlExpression> args) {super(n, "SUM", args);
    }

    @Override
    public TypeBounds resolveType(EvaluationScope scope) throws Exception {
        // Computed on the first call and reused afterwards, so a later scope does not change the
        // result.
        if (cachedType == null) {
            TypeBounds tb = super.resolveType(scope);
            int targetType = -1;
            switch (tb.type) {
                case java.sql.Types.TINYINT:
                    targetType = java.sql.Types.INTEGER; break;
                case java.sql.Types.INTEGER:
                case java.sql.Types.SMALLINT:
                    targetType = java.sql.Types.BIGINT; break;
                case 5000:
                    targetType = 5002; break;
                case 5001:
                case 5002:
                    targetType = 5003; break;
            }
            // When no widening rule matched, the base type and its bounds are kept as they are.
            if (targetType == -1) {
                cachedType = tb;
            } else {
                int[] bounds = SqlTypes.getBounds(
                    scope.getSettings(), targetType, null, null, null, false);
                cachedType = new TypeBounds(targetType, bounds[0], bounds[1], bounds[2]);
            }
        }
        return cachedType;
    }
}
