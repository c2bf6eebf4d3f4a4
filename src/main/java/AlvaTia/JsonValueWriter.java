/*
 * Turns a stream of decoded document tokens into flat rows. BsonDecoder parses the bytes given to
 * write and calls back the JsonHandler methods, which walk a tree of PathNode objects in step with
 * the document. Each root document starts a fresh values array sized from rootNode.toMap(); scalar
 * callbacks remember the latest value in currentValue, and onEnd stores it at the terminal node's
 * index. Terminal nodes that are objects or arrays are instead serialized into buffer and stored
 * as one string, and when the root document ends the row goes to sink.
 */
package AlvaTia;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Stack;

final class JsonValueWriter extends AbstractDataWriter implements JsonHandler {
	private final StringBuilder buffer = new StringBuilder();
	private final HashMap indexes;
	private final BsonDecoder tokenState;
	private final PathNode rootNode;
	private final NodeStack nodeStack;
	/**
	 * Node for the current position. It becomes null when a field has no matching child in the
	 * tree, and values of such fields are then dropped.
	 */
	private PathNode currentNode;
	private Object currentValue;
	private Object[] values;
	/**
	 * True while a terminal object or array is being serialized into buffer, so each callback also
	 * appends its value to the text.
	 */
	private boolean inCollection = false;
	private final ExtendedJsonWriter valueFormatter;

	public JsonValueWriter(ConnectionConfig config, RowBuffer sink, PathNode rootNode, OutputSettings settings) {
		super(config, sink);
		this.nodeStack = new NodeStack();
		this.indexes = rootNode.toMap();
		this.tokenState = new BsonDecoder(this, settings);
		this.rootNode = rootNode;
		this.valueFormatter = new ExtendedJsonWriter(this.config.objectIdName, this.config.isoDateName,
				this.config.timestampName);
	}

	@Override
	public void write(byte[] data, int offset, int count) throws Exception {
		tokenState.decode(data, offset, count);
	}

	// JsonHandler

	@Override
	public void onString(String value) {
		// Initialize
		this.currentValue = value;
		// Process
		if (tokenState.getCurrentCount() == 7 && config.namingMode == NamingMode.EXPLICIT)
			this.currentValue = ExtendedJsonWriter.wrapValue(ExtendedJsonWriter.objectIdName, value, true);
		// Format
		if (inCollection)
			valueFormatter.appendValue(buffer, tokenState.getCurrentCount(), tokenState.getCurrentType(), value, true);
	}

	@Override
	public void onEnd(String name) {
		// Check the arrays (3 = object, 4 = array)
		if (inCollection) {
			if (tokenState.getCurrentCount() == 3)
				buffer.append("}");
			else if (tokenState.getCurrentCount() == 4)
				buffer.append("]");
		}

		// Initialize and check the terminal field
		if (currentNode != null && currentNode.terminal) {
			// Normalize the collections
			if (inCollection && (tokenState.getCurrentCount() == 3
					|| tokenState.getCurrentCount() == 4)) {
				// A finished terminal collection is stored as its text, and the buffer is cleared
				// for the next one.
				values[currentNode.index] = buffer.toString();
				inCollection = false;
				buffer.setLength(0);
			} else if (tokenState.getCurrentCount() == 9
					|| tokenState.getCurrentCount() == 17) {
				// These tokens carry a Long value
				values[currentNode.index] = new LongValue((Long) currentValue);
			} else {
				values[currentNode.index] = currentValue;
			}
		}

		// Check for the end of object
		if (name != null) {
			// Check the collection end
			if (tokenState.getCurrentCount() == 3
					|| tokenState.getCurrentCount() == 4) {
				// Collections were pushed in onStart, so their end pops the stack before moving to
				// the parent, while a plain field only moves to its parent. If that leaves no
				// node, the top of the stack is used.
				currentNode = nodeStack.pop();
				if (currentNode != null)
					currentNode = currentNode.parent;
			} else {
				if (currentNode != null)
					currentNode = currentNode.parent;
			}
			// Check
			if (currentNode == null)
				currentNode = nodeStack.peek();
		} else {
			// A null name closes the root document: its node is popped and the values array goes
			// to sink as one row. onStart allocates a new array for the next document, so the
			// emitted array is not reused.
			nodeStack.pop();
			// Transfer row
			if (sink != null)
				sink.addRow(values);
		}
	}

	@Override
	public void onStart(String name, int token) {
		// Check for the root object
		if (name == null) {
			values = new Object[indexes.size()];
			currentNode = rootNode;
			nodeStack.push(currentNode);
			return;
		}
		// Find the child node
		if (currentNode != null)
			currentNode = currentNode.findChild(name);
		// Collections are pushed even when the child is null, which keeps the pop in onEnd
		// balanced.
		if (token == 3 || token == 4) {
			nodeStack.push(currentNode);
			// Check
			if (currentNode != null && currentNode.terminal) {
				inCollection = true;
				if (token == 3)
					buffer.append("{");
				else
					buffer.append("[");
				return;
			}
		}
		// Check
		if (inCollection) {
			// Inside a serialized collection, a separator is written unless the decoder flags the
			// current element, and the quoted field name only when isDocumentStart is true.
			if (!tokenState.isCurrentFlagged())
				buffer.append(", ");
			if (tokenState.isDocumentStart())
				buffer.append("\"").append(name).append("\"").append(": ");
			if (token == 3)
				buffer.append("{");
			else if (token == 4)
				buffer.append("[");
		}
	}

	@Override
	public void onLong(Long value) {
		// Initialize
		currentValue = value;
		// Process
		if (inCollection) {
			valueFormatter.appendValue(buffer, tokenState.getCurrentCount(), tokenState.getCurrentType(), currentValue,
					true);
		}
	}

	@Override
	public void onInt(Integer value) {
		// Initialize
		currentValue = value;
		// Process
		if (inCollection) {
			valueFormatter.appendValue(buffer, tokenState.getCurrentCount(), tokenState.getCurrentType(), currentValue,
					true);
		}
	}

	@Override
	public void onDecimal(BigDecimal value) {
		// Initialize
		currentValue = value;
		// Process
		if (inCollection) {
			valueFormatter.appendValue(buffer, tokenState.getCurrentCount(), tokenState.getCurrentType(), currentValue,
					true);
		}
	}

	@Override
	public void onDouble(Double value) {
		// Initialize
		currentValue = value;
		// Process
		if (inCollection) {
			valueFormatter.appendValue(buffer, tokenState.getCurrentCount(), tokenState.getCurrentType(), currentValue,
					true);
		}
	}

	@Override
	public void onBoolean(Boolean value) {
		// Initialize
		currentValue = value;
		// Process
		if (inCollection) {
			valueFormatter.appendValue(buffer, tokenState.getCurrentCount(), tokenState.getCurrentType(), currentValue,
					true);
		}
	}

	/**
	 * Thin wrapper over java.util.Stack, so peek and pop throw EmptyStackException when the stack
	 * is empty.
	 */
	class NodeStack {
		private Stack<PathNode> stack;

		public NodeStack() {
			super();
			this.stack = new Stack();
		}

		public PathNode peek() {
			return (stack.peek());
		}

		public PathNode pop() {
			return (stack.pop());
		}

		public void push(PathNode node) {
			stack.push(node);
		}
	}
}
