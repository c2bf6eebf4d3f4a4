/*
 * Adapts one ColumnValue to BaseType with a fixed code and length, shows the value's text as its
 * name, and returns the same value as both value and target.
 */
package AlvaTia;

class ValueWrapper extends BaseType {
	private ColumnValue value;

	public ValueWrapper(ColumnValue value) {
		this.value = value;
	}

	@Override
	public String getCode() {
		return "FG";
	}

	@Override
	public String getDisplayName() {
		return value.getText();
	}

	@Override
	public int getLength() {
		return 4;
	}

	@Override
	public ColumnValue getValue() {
		return this.value;
	}

	@Override
	public ColumnValue getTarget() {
		return this.value;
	}
}
