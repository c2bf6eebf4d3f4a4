/*
 * Keeps a command's singleMatch flag only when it is the sole flagged command in its composite
 * node. prepare counts the flagged commands, and rewriteCommand clears the flag when that count
 * exceeds one, so prepare must run for a node before its commands are rewritten.
 */
package AlvaTia;

import java.util.Iterator;

class SingleMatchFilter extends NamespaceRewriter {
	private int matchCount;
	
	public SingleMatchFilter(BaseDialect dialect, boolean first, boolean second) {
		super(dialect, first, second);
	}
	
	@Override
	protected boolean prepare(PropertyNode node) throws Exception {
		this.matchCount = 0;
		if(node instanceof CompositeNode) {
			Iterator i = ((CompositeNode)node).getCommands().iterator();
			while(i.hasNext()) {
				CommandNode command = (CommandNode)i.next();
				if(command.singleMatch) {
					this.matchCount++;
				}
			}
		}
		return super.prepare(node);
	}
	
	@Override
	protected CommandNode rewriteCommand(CommandNode command) throws Exception {
		if(command.singleMatch) {
			if(this.matchCount > 1) {
				command.singleMatch = false;
			}
		}
		return super.rewriteCommand(command);
	}
}
