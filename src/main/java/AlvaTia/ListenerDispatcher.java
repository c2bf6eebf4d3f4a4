/*
 * Registers listeners in a RouteTable during startVisit, then walks node trees and attaches each
 * leaf element's matching listener to its parent. startVisit must run before visitAll, since only
 * it fills the table that dispatchNode looks up.
 */
package AlvaTia;

import java.util.List;

public class ListenerDispatcher
{
	private List<Listener> listeners;

	private RouteTable resolver;

	public ListenerDispatcher(List<Listener> listeners)
	{
		this.listeners = listeners;
	}

	private void dispatchNode(Node node)
			throws Exception
	{
		// Only nodes without a child list are looked up; nodes with children just pass the walk
		// down to them.
		if (node.getChildren() != null)
		{
			for (ElementNode child : node.getChildren()) {
				dispatchNode(child);
			}
		}
		else
		{
			Listener listener = this.resolver.lookup(node);
			if ((listener != null) && (node.getParent() != null) && ((node instanceof ElementNode))) {
				node.getParent().attachListener((ElementNode)node, listener);
			}
		}
	}

	public void startVisit(StartVisitor visitor)
			throws Exception
	{
		if (this.resolver == null) {
			this.resolver = new RouteTable();
		}
		// Each listener is registered before its onStart is called.
		for (Listener listener : this.listeners) {
			this.resolver.register(listener);
			listener.onStart(visitor);
		}
	}

	public void endVisit(EndVisitor visitor)
			throws Exception
	{
		if (this.resolver == null) {
			this.resolver = new RouteTable();
		}
		for (Listener listener : this.listeners) {
			listener.onEnd(visitor);
		}
	}

	public List<Listener> getListeners()
	{
		return this.listeners;
	}

	public void visitAll(List<Node> nodes)
			throws Exception
	{
		for (int i = 0; i < nodes.size(); i++) {
			dispatchNode((Node)nodes.get(i));
		}
	}
}
