/*
 * Base for filters applied over array data. setContext and setSorted store the column info,
 * operands and sort flag that subclasses read in apply. Static helpers pull operands out of a
 * binary node and test comma-separated token lists.
 */
package AlvaTia;

public abstract class BaseFilter {
	protected ColumnInfo  columns;
	protected boolean sorted;
    protected Operand right;
    protected Operand left;
	
	protected void setContext(ColumnInfo xcolumns, Operand xright, Operand xleft) {
		columns = xcolumns;
		right = xright;
		left = xleft;
	}
	
	protected void setSorted(boolean ssorted) {
		sorted = ssorted;
	}
	
	public abstract Object apply(Object array, int index, int cnt) throws DataException;	
	
	protected static Operand leftOf(BinaryNode node) {
		// A null node yields a copy of Operand.EMPTY rather than null, so callers need no null
		// check.
		return (node != null) ? node.getLeft() : Operand.EMPTY.copy();
	}

	protected static Operand rightOf(BinaryNode node) {
		return (node != null) ? node.getRight() : Operand.EMPTY.copy();
	}
	
	// Checks whether token is one of the comma separated, space padded entries of tokens.
	protected static boolean containsToken(String tokens, String token) {
		if(StringUtils.isNullOrEmpty(tokens) || StringUtils.isNullOrEmpty(token)) {
			return false;
		}
		
		int incr;
		for(int start = 0; start < tokens.length(); start = incr + 1) {
			incr = tokens.indexOf(",", start);
			if(-1 == incr) {
				incr = tokens.length();
			}
            
			int end = incr - 1;
			
			
			// Trims spaces at both ends of the entry; in "a, bc ,d" the second entry runs from
			// index 2 to 5 and is trimmed to 3..4.
			for(; ' ' == tokens.charAt(start); ++start) {
				;
			}
			
			for(; ' ' == tokens.charAt(end); --end) {
				;
			}
            
			// The lengths must match exactly (end - start + 1 equals the token length), so "bc"
			// matches that entry but "b" does not.
			if(token.length() - 1 == end - start && StringUtils.regionMatches(token, 0, tokens, start, token.length())) {
				return true;
			}
		}
        return false;
	}
}
