/*
 * Request handler for an item element. Construction validates the element's parent and rejects
 * parent types outside the allowed set. Handling runs each child's handler in order between enter
 * and exit on the connection context, and records any driver error before rethrowing it.
 */
package AlvaTia;

import java.util.Enumeration;

public class ItemNode implements RequestHandler {
  static final NodeOptions DEFAULT_OPTIONS = new NodeOptions("default", "rsb:default", "api:default", "arc:default");

  private Element2 element;
  private String fullName = null;

  public ItemNode(Element2 element) throws FormatException {
    this.element = element;
    this.fullName = DEFAULT_OPTIONS.getFullName(element);

    // The parent is validated before its type name is read for the containment check.
    ParentValidator.validate(this.element.getParent());

    // Confirm that we are a legal child of our parent.
    if (!ParentTypes.ITEM_PARENTS.contains(this.element.getParent().getTypeName())) {
      throw new FormatException(getName(), getName() + " cannot be a child of " + this.element.getParent().getName() + ".", this.element);
    }
  }

  @Override
  public void handle(ConnectionContext2 cx) throws DriverException {
    cx.setLocation(this.element.location);
    cx.enter(this);

    try {
      // Enumerate over my children:
      for (Enumeration e = element.getChildren().elements(); e.hasMoreElements();) {
        Element2 child = (Element2) e.nextElement();

        RequestHandler h = (RequestHandler)child.handler;
        // Children with no handler attached are skipped.
        if (h != null) h.handle(cx);
      }
    } catch (DriverException e) {
      cx.recordError(this, e);  // Record and re-raise the exception.
      throw e;
    } finally {
      // Runs on success and on failure, so every enter is matched by an exit.
      cx.exit(this);
    }
  }

  public String getName() {
    return fullName;
  }
}
