/*
 * Handles a tag spelled last, rsb:last, api:last or arc:last. The constructor checks that the tag
 * sits directly inside a call or enum tag and carries no attributes. handle then runs the tag's
 * child handlers in order against the context.
 */
package AlvaTia;

import java.util.Enumeration;

public class NestedTagValidator implements RequestHandler {
    static final NodeOptions options = new NodeOptions("last", "rsb:last", "api:last", "arc:last");
    private String name = null;
    private ScriptElement element;

    public NestedTagValidator(ScriptElement element) throws FormatException {
        this.element = element;
        // The name is the spelling actually used, so error messages quote the same prefix the
        // script wrote.
        this.name = options.resolveName(element);
        TagRules.checkParent(this.element.getParent());
        // The check reads the parent's handler type, so the parent's handler must already be set
        // when this constructor runs.
        if (!(this.element.getParent().handler instanceof CallTag) && !(this.element.getParent().handler instanceof EnumerateTag)) {
            throw new FormatException(getName(), getName() + " can only be within " + NodeOptions.tagName(getName(), "call") + " or " + NodeOptions.tagName(getName(), "enum") + ".", this.element);
        }
        if (element.attributes == null || element.attributes.size() == 0) {
            return;
        }
        throw new FormatException(getName(), getName() + " should not have any attributes.", this.element);
    }

    @Override
    public void handle(ConnectionContext2 context) throws DriverException {
        context.setPosition(this.element.line);
        // enter and exit bracket the children even when one fails; a failure is first reported to
        // the context through fail and then rethrown.
        context.enter(this);
        try {
            Enumeration enumeration = this.element.getChildren().elements();
            while (enumeration.hasMoreElements()) {
                ScriptElement nestedTag = (ScriptElement) enumeration.nextElement();
                RequestHandler nestedHandler = (RequestHandler) nestedTag.handler;
                // Children without a handler are skipped.
                if (nestedHandler != null) {
                    nestedHandler.handle(context);
                }
            }
        } catch (DriverException e) {
            context.fail(this, e);
            throw e;
        } finally {
            context.exit(this);
        }
    }

    public String getName() {
        return this.name;
    }
}
