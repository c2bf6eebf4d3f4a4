/*
 * Optimizer stage that rewrites LIKE comparisons whose pattern has no active wildcards into
 * equality comparisons, then hands the filter to the next optimizer in the chain. The visitor's
 * return value is not used, and the same truthFilter object is passed on. Any failure during the
 * rewrite is logged at level 2 and does not stop the chain.
 */
package AlvaTia;

final class LikeToEqualityOptimizer
extends QueryOptimizer {
    public LikeToEqualityOptimizer(QueryOptimizer next) {
        super(next);
    }

    @Override
    public FilterNode rewrite(FilterNode truthFilter) {
        try {
            new LikeRewriteVisitor().visit(truthFilter);
        }
        catch (Exception exception) {
            // Exceptions are logged only when a log is present and are never rethrown.
            if (this.log != null) {
                this.log.write(2, this.name, StringUtils.describe(exception));
            }
        }
        if (this.next != null) {
            return this.next.rewrite(truthFilter);
        }
        return truthFilter;
    }

    /**
     * Turns a LIKE comparison whose pattern holds no wildcards into an equality comparison.
     */
    class LikeRewriteVisitor
    extends FilterVisitor {
        LikeRewriteVisitor() {
        }

        @Override
        protected Hint rewriteExpression(Hint hint) throws Exception {
            // Hints other than comparisons get the visitor's default handling; comparisons other
            // than LIKE come back unchanged.
            if (!(hint instanceof ComparisonFilter)) {
                return super.rewriteExpression(hint);
            }
            ComparisonFilter comparisonFilter = (ComparisonFilter)hint;
            if (ComparisonOp.LIKE != comparisonFilter.getOperator()) {
                return hint;
            }
            String pattern = null;
            char escape = '\\';
            char[] escapeChars = null;
            Expression upperArgument = null;
            // For UPPER(literal) the literal text is upper-cased and no escape clause is read, so
            // backslash stays the escape character.
            if (comparisonFilter.getPattern() instanceof FunctionCall && StringUtils.equalsIgnoreCase("UPPER", ((FunctionCall)comparisonFilter.getPattern()).getName()) && ((Expression)((FunctionCall)comparisonFilter.getPattern()).getArguments().get(0)).isLiteral()) {
                upperArgument = (Expression)((FunctionCall)comparisonFilter.getPattern()).getArguments().get(0);
                pattern = upperArgument.getLiteral().asString("");
                pattern = StringUtils.toUpperCase(pattern);
            } else {
                if (!comparisonFilter.getPattern().isLiteral()) {
                    return hint;
                }
                pattern = comparisonFilter.getPattern().getLiteral().asString("");
                // When an escape clause is present, its first character replaces backslash as the
                // escape.
                if (comparisonFilter.getEscape() != null) {
                    escapeChars = comparisonFilter.getEscape().getLiteral().asString((String)null).toCharArray();
                    escape = escapeChars[0];
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            boolean noWildcards = true;
            String wildcards = "%[]_";
            // An escape copies the next character literally and skips it, while the first
            // unescaped character from %[]_ stops the scan. For example, a\%b becomes a%b and
            // turns into an equality, but a%b stays a LIKE.
            for (int i = 0; i < pattern.length(); ++i) {
                char current = pattern.charAt(i);
                if (current == escape) {
                    stringBuilder.append(pattern.charAt(++i));
                    continue;
                }
                stringBuilder.append(current);
                if (wildcards.indexOf(current) == -1) continue;
                noWildcards = false;
                break;
            }
            if (noWildcards) {
                Expression operand = comparisonFilter.getPattern();
                // An ArgumentValue receives the unescaped text, and an UPPER call on a literal is
                // replaced by the unescaped, upper-cased text; any other operand is reused as it is.
                if (operand instanceof ArgumentValue) {
                    Literal literal = this.withValue(operand.getLiteral(), stringBuilder.toString());
                    operand = new ArgumentValue(literal);
                } else if (upperArgument != null) {
                    operand = new ArgumentValue(this.withValue(upperArgument.getLiteral(), stringBuilder.toString()));
                }
                // The new equality keeps the left side, the modifier and the escape from the
                // original.
                return new ComparisonFilter(comparisonFilter.getLeft(), ComparisonOp.EQUAL, comparisonFilter.getModifier(), operand, comparisonFilter.getEscape());
            }
            return hint;
        }

        private Literal withValue(Literal literal, String value) {
            return new Literal(literal.getType(), value, literal.getFlags());
        }
    }
}
