/*
 * Accumulates values into one string. The first value creates the buffer with no delimiter, and
 * every later value is preceded by the first extra expression's value, or a comma. createInstance
 * copies the text, onReset discards it, and getValue returns null until something has been
 * appended.
 */
package AlvaTia;

import java.util.List;

/**
 * Concatenates values into a string, separating them with a delimiter (a comma by default).
 */
class ListValueBuffer extends AbstractDedupState {
	private StringBuilder buffer;

	public ListValueBuffer() {
		super(null);
	}

	private String stringValueOf(ValueNode v, StartVisitor vc) {
		if (v.isNull()) {
			return null;
		} else if (v.getKind() != ValueTypes.Kind.STRING.code()) {
			ValueRender vr = vc.getRenderer(true);
			return vr.render(v.getValue());
		}
		return (String) v.getValue();
	}

	public void appendValue(ValueNode v, List<ValueNode> exprs, StartVisitor vc) {
		String fetchedValue = stringValueOf(v, vc);
		String delimiter;
		if (buffer == null) {
			buffer = new StringBuilder();
			delimiter = null;
		} else {
			delimiter = null;
			// For example, values a and b with a delimiter expression of "; " give "a; b". With no
			// expression, or one that evaluates to null, they give "a,b".
			if (exprs != null && exprs.size() > 0) {
				String delimiterRaw = stringValueOf(exprs.get(0), vc);
				delimiter = delimiterRaw == null ? "," : delimiterRaw;
			}
			if (delimiter == null) {
				delimiter = ",";
			}
			buffer.append(delimiter);
		}
		buffer.append(fetchedValue);
	}

	@Override
	protected AbstractDedupState createInstance() {
		ListValueBuffer duped = new ListValueBuffer();
		// The copy gets its own StringBuilder, so appends to either instance don't affect the
		// other.
		if (buffer != null) {
			duped.buffer = new StringBuilder(buffer.toString());
		}
		return duped;
	}

	@Override
	protected void onReset() {
		if (buffer != null) {
			buffer = null;
		}
	}

	@Override
	public boolean isEmpty() {
		return buffer == null;
	}

	@Override
	public void setValue(Object val) {

	}

	@Override
	public Object getValue() {
		return isEmpty() ? null : buffer.toString();
	}
}
