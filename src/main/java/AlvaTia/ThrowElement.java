/*
 * Parses a throw element, under any of its four accepted names, into code, message and details
 * templates. When handled, it evaluates the templates against the connection and raises them as a
 * FormatException. handle wraps that raise in enter and exit on the connection and reports the
 * failure before rethrowing it.
 */
package AlvaTia;

import java.util.Enumeration;

public class ThrowElement implements RequestHandler {

  static final NodeOptions ELEMENT_NAMES = new NodeOptions(
    "throw",
    "rsb:throw",
    "api:throw",
    "arc:throw");

  private String name = null;
  private Element2 source;
  private FormattedString code;
  private FormattedString message;
  private FormattedString details;

  public ThrowElement(Element2 thrw) throws FormatException {
    this.source = thrw;
    this.name = ELEMENT_NAMES.getName(this.source);

    int checked = 0;
    Enumeration attrs = this.source.attributes.elements();
    while (attrs.hasMoreElements()) {
      Attribute attr = (Attribute)attrs.nextElement();
      String name = attr.getName();
      String value = attr.getValue();
      // code must match exactly. Any attribute starting with desc or mes sets the message, and any
      // starting with details sets the details. Any other attribute rejects the element, and a
      // repeated attribute overwrites the earlier one.
      if (name.equals("code")) {
        this.code = new FormattedString(value, this.source);
      }
      else if (name.startsWith("desc") || name.startsWith("mes")) {
        this.message = new FormattedString(value, this.source);
      }
      else if (name.startsWith("details")) {
        this.details = new FormattedString(value, this.source);
      }
      else {
        throw new FormatException(this.getName(), (new StringBuilder("Unknown attribute ")).append(name).append(".").toString(), this.source);
      }
      ++checked;
    }

    // code is the only required attribute; a missing message or details becomes an empty template.
    if (this.code == null) {
      throw new FormatException(this.getName(), "Attribute code must be specified.", this.source);
    }

    if (this.message == null) {
      this.message = new FormattedString("", this.source);
    }

    if (this.details == null) {
      this.details = new FormattedString("", this.source);
    }
  }

  @Override
  public void handle(ConnectionContext2 connection) throws DriverException {
    // The location is set before enter, so the failure report points at this element. exit runs in
    // finally, whether or not the error escapes.
    connection.setLocation(this.source.location);
    connection.enter(this);
    try {
      ThrowElement.throwError(this, connection);
    }
    catch (DriverException exception) {
      connection.fail(this, exception);
      throw exception;
    }
    finally {
      connection.exit(this);
    }
  }

  public static void throwError(ThrowElement thrw, ConnectionContext2 connection) throws DriverException {
    FormatException exception = null;
    // The templates are evaluated only at raise time, so they see the connection's current state.
    exception = new FormatException(thrw.code.evaluate(connection), thrw.message.evaluate(connection), thrw.source);
    exception.setDetails(thrw.details.evaluate(connection));

    throw exception;
  }

  public String getName() {
    return this.name;
  }

}
