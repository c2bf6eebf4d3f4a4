/*
 * Adds to a join stage an equality condition that ties master sort columns to join key columns.
 * prepareMasterKeys builds this condition, and matchRows then uses it. When the base match fails,
 * a joined row that satisfies the condition still yields a one-sided row. In a left join, a joined
 * input that collects no matches is kept, padded with nulls.
 */
package AlvaTia;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class MergeJoinStage extends JoinStage {

	/**
	 * Columns the master side is sorted on; each must be matched by some equality for
	 * prepareMasterKeys to succeed.
	 */
	private List<Column> masterKeys;
	/**
	 * Conjunction built by prepareMasterKeys; while it is null, matchesJoinKey is false for every
	 * row.
	 */
	private Condition currentCondition;
	
	MergeJoinStage(List<Column> sortFields, ExecutionContext context) {
		super(context);
		this.masterKeys = sortFields;
	}
	
	private Condition combineConditions(Condition condition1, Condition condition2) {
		if (condition1 == null) {
			return condition2;
		} else {
			// Conditions are chained with And, the first standing alone, so the result holds only
			// when every key equality holds.
			OrExpression cond = new OrExpression(condition1.getExpression(), LogicalOperator.And, condition2.getExpression());
			LogicalCondition combined = new LogicalCondition(cond, null, null, false);
			combined.setLeft(condition1);
			combined.setRight(condition2);
			return combined;
		}
	}
	
	private boolean matchesJoinKey(Row row) throws Exception {
		return currentCondition != null && currentCondition.evaluate(row).equals(LogicalValue.TRUE);
	}
	
	void prepareMasterKeys(KeyMap keys, int offset) throws Exception {		
		HashSet<Column> completeMatch = null;
		try {
			if (keys == null) {
				throw new Exception("Master keys cannot be joined by merge join");
			}
			completeMatch = new HashSet<Column>();
			Condition condition = null;
			for (JoinKey key : keys.keySet()) {
				KeyGroups groups = keys.get(key);
				Column keyColumn = key.getColumn().copy();
				// offset shifts the copied key column's index to its place in the joined row.
				keyColumn.setIndex(keyColumn.getIndex() + offset);
				// only the first comparison set is used
				Iterator iterator = groups.iterator();
				if (iterator.hasNext()) {
					for (Comparison comparison : (ComparisonSet) iterator.next()) {
						if (comparison.getOperator() != ComparisonOp.EQUAL) {
							continue; // join predicate must be equality
						}
						for (Column masterKey : masterKeys) {
							Column field = comparison.getTarget().getColumn();
							// A master key matches by column name and table name; each match adds
							// fieldCopy = keyColumn to the condition.
							if (NameComparer.equalNames(field.getName(), masterKey.getName()) && NameComparer.equalNames(field.getTable().getName(), masterKey.getTable().getName())) {
								completeMatch.add(masterKey); 
								
								Column fieldCopy = field.copy();
								ComparisonFilter filter = new ComparisonFilter(fieldCopy.toExpression(), ComparisonOp.EQUAL, keyColumn.toExpression());
								ComparisonCondition condition1 = new ComparisonCondition(filter, null, null, false);
								condition1.setLeftColumn(fieldCopy);
								condition1.setRightColumn(keyColumn);
								condition1.setSource(keys.getSource());
								condition = combineConditions(condition, condition1);
							}
						}
					}
				}
			}
			currentCondition = condition;
		} catch (Throwable e) {
			// An error after a full match with a condition is rethrown as is; any other error
			// becomes the generic exception, with the condition cleared.
			if (completeMatch != null && completeMatch.size() == masterKeys.size() && currentCondition != null) {
				throw e; // re-throw
			} else {
				currentCondition = null;
				throw new Exception("Master keys cannot be joined by merge join");
			}
		}
		// For master keys t.a and t.b with an equality only on t.a, completeMatch holds one column
		// instead of two, so preparation fails and the condition is cleared.
		if (completeMatch == null || completeMatch.size() != masterKeys.size() || currentCondition == null) {
			currentCondition = null;
			throw new Exception("Master keys cannot be joined by merge join");
		}
	}
	
	@Override
	protected Row matchRows(Row left, Row right, Row other) throws Exception {
		Row match = super.matchRows(left, right, other);
		if (match != null) {
			return match;
		}
		// The condition is evaluated on the combined row, so key column indexes rely on the offset
		// given to prepareMasterKeys.
		if (!matchesJoinKey(joinRows(left, right))) {
			return null;
		}
		if (getJoinType() == JoinType.LEFT) {
			return joinRows(left, null);
		} else {
			return joinRows(null, right);
		}
	}
	
	@Override
	public void collectMatches(Row joinedRows, List<Row> outputs) throws Exception {
		super.collectMatches(joinedRows, outputs);
		if (outputs.size() == 0 && getJoinType() == JoinType.LEFT) {
			outputs.add(joinRows(joinedRows, null));	
		}
	}
}
