/*
 * Parses a map element with from, to and map attributes, then at handle time copies values from an
 * input item into an output item under new names. The constructor sorts the element's attributes
 * into those three expressions. handle wraps applyMapping between context.enter and context.exit,
 * reporting and rethrowing any DriverException. applyMapping splits the map string into name pairs
 * and keeps them in mappings and mapString across calls. The table is rebuilt on every call only
 * when the map attribute is formatted. A star lets one pair copy a whole group of input
 * attributes, and then the map may hold only that one pair.
 */
package AlvaTia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Copies values from the attributes of one item into attributes of another one.
 *
 */
public class AttributeMapper
    implements RequestHandler {

  /**
   * Names accepted for this element in each of its four prefixes; the constructor reads the
   * element's name through it.
   */
  static final NodeOptions MAP_TYPE = new NodeOptions("map", "rsb:map", "api:map", "arc:map");

  private String name = null;
  private FormattedString fromAttr;
  private FormattedString toAttr;
  private FormattedString mapAttr;
  /**
   * Parsed pairs from the map string: key is the output name, value is the input name. Reused
   * while mapString stays non-null.
   */
  Hashtable mappings = null;
  /**
   * Last evaluated map string; null forces applyMapping to parse the map again.
   */
  String mapString = null;
  private Element2 source;

  public AttributeMapper(Element2 source)
          throws FormatException {
    this.source = source;

    // Read and validate the name.
    name = MAP_TYPE.getName(source);

    int attrCtr = 0;
    // Keys are matched by prefix, so "in" and "input" both set fromAttr. A repeated match keeps
    // the last value, and any unmatched key fails at once.
    for (Enumeration e = this.source.attributes.elements(); e.hasMoreElements(); attrCtr++) {
      Attribute attr = (Attribute) e.nextElement();
      String key = attr.getName();
      String value = attr.getValue();
      if ((key.equals("from"))
              || (key.startsWith("in"))) {
        fromAttr = new FormattedString(value, this.source);
      } else if ((key.equals("to"))
              || (key.startsWith("out"))) {
        toAttr = new FormattedString(value, this.source);
      } else if (key.equals("map")) {
        mapAttr = new FormattedString(value, this.source);
      } else {
        throw new FormatException(getName(), "Unknown attribute \"" + key + "\".", this.source);
      }
    }
    // All three expressions are required; a missing one fails at construction, not at handle time.
    if ((fromAttr == null) || (toAttr == null) || (mapAttr == null)) {
      throw new FormatException(getName(), "The \"from\", \"to\" and \"map\" attributes must be specified.",
              this.source);
    }
  }

  /**
   * Copies every value of one input attribute to numbered output names. Example: values "x" and
   * "y" for in:a with newName out:a become out:a#1 and out:a#2. No values means nothing is
   * written.
   */
  private static void copyValues(String parameterName, String newName, AttributeItem from, AttributeItem to)
          throws DriverException {
    Vector vals = from.findVector(parameterName, true);
    if (vals == null) { // There are no input values to map.
      return;
    }
    String key = null;
    for (int vi = 0; vi < vals.size(); vi++) {
      key = newName + "#" + (vi + 1);
      to.putValue(key, (String) vals.elementAt(vi));
    }
  }

  @Override
  public void handle(ConnectionContext2 context)
          throws DriverException {
    // The location is set before enter so an error raised inside applyMapping is tied to this
    // element.
    context.setLocation(this.source.location);

    context.enter(this);
    try {
      applyMapping(this, context);
    } catch (DriverException e) {

      context.reportError(this, e);
      throw e;
    } finally {
      context.exit(this);
    }
  }

  public static void applyMapping(AttributeMapper _this, ConnectionContext2 context)
          throws DriverException {
    // The input item must already exist; the output item on the next lookup comes from getItem
    // with no such check.
    AttributeItem ai = context.findItem(_this.fromAttr.evaluate(context));
    if (ai == null) {
      throw new FormatException(_this.getName(), "The input item " + _this.fromAttr.evaluate(context)
              + " could not be found.", _this.source);
    }

    AttributeItem oi = context.getItem(_this.toAttr.evaluate(context));

    if ((_this.mapString == null) || (_this.mapAttr.isFormatted())) {
      _this.mapString = _this.mapAttr.evaluate(context);
      _this.mappings = new Hashtable();

      // Read the space-delimited name-value pairs.
      String key = null;
      String buf = "";
      int mode = 1;
      final int READ_KEY = 1;
      final int READ_VALUE = 2;
      for (int c = 0; c < _this.mapString.length(); c++) {
        char ch = _this.mapString.charAt(c);

        // Token characters are letters, digits, ':', '@', '#', '_', '*' and a '-' that has a
        // following character other than '>'. Every other character, such as a space or the '>' of
        // an arrow, ends the current token. Example: "out:a -> in:b" yields key out:a and value
        // in:b.
        if (((ch >= 'A') && (ch <= 'Z')) || ((ch >= 'a') && (ch <= 'z')) || ((ch >= '0') && (ch <= '9'))
                || (ch == ':') || (ch == '@') || (ch == '#') || (ch == '_') || (ch == '*')
                || ((ch == '-') && ((c + 1 < _this.mapString.length()) && (_this.mapString.charAt(c + 1) != '>')))) {
          buf = buf + ch;
        } else if (!buf.equals("")) {
          // Tokens alternate key, value, key, value; an empty buffer means a run of separators and
          // is skipped.
          if (mode == READ_KEY) {
            mode = READ_VALUE;
            key = buf.toString();
            buf = "";
          } else {
            mode = READ_KEY;
            _this.mappings.put(key, buf);
            buf = "";
          }
        }
      }
      // Leftover text is accepted only as the value of a pending key. An odd count of tokens, such
      // as "a b c", or a key with no value fails. mapString is cleared first so the next call
      // parses again instead of using a partial table.
      if (!buf.equals("")) {
        if (mode != READ_VALUE) {
          _this.mapString = null;
          throw new FormatException(_this.getName(), "Invalid map string.", _this.source);
        }
        _this.mappings.put(key, buf);
      } else if (mode == READ_VALUE) {
        _this.mapString = null;
        throw new FormatException(_this.getName(), "Invalid map string.", _this.source);
      }
    }

    String parameterName = null, newName = null;
    boolean hasMultiple = false;
    // With more than one pair, no input name may contain a star.
    if (_this.mappings.size() > 1) {
      for (Enumeration e = _this.mappings.elements(); e.hasMoreElements();) {
        if (((String) e.nextElement()).indexOf('*') != -1) {
          throw new FormatException(_this.getName(),
                  "The map can have only one mapping if an aggregate map (foo:* -> bar:*) is used.", _this.source);
        }
      }
    }
    for (Enumeration e = _this.mappings.keys(); e.hasMoreElements();) {

      if (hasMultiple) {
        throw new FormatException(_this.getName(),
                "The map can have only one mapping if an aggregate map (foo:* -> bar:*) is used.", _this.source);
      }
      parameterName = (String) e.nextElement();
      newName = (String) _this.mappings.get(parameterName);
      int starIdxSrc = parameterName.indexOf('*');
      int starIdxDest = newName.indexOf('*');
      // Aggregate case: the input name's star is matched by findAll. Each found name keeps its
      // text from the star on, and that text is appended to the output prefix. Example: pair out:*
      // / in:* finds in:a and copies it to out:a.
      if (starIdxDest != -1) {
        hasMultiple = true;
        // A starred input paired with an output name that has no star is rejected.
        if (starIdxSrc == -1) {
          throw new FormatException(_this.getName(),
                  "If the source maps to more than one attribute, the destination cannot be a single attribute.",
                  _this.source);
        }

        Vector vals = ai.findAll(newName);
        String valName = null;
        for (int vi = 0; vi < vals.size(); vi++) {
          String key = "" + parameterName.substring(0, starIdxSrc);
          valName = (String) vals.elementAt(vi);
          String toName = valName.substring(starIdxDest);
          copyValues(valName, key + toName, ai, oi);
        }
      } else {
        // Plain pair: copies the named input attribute to the output name given as the key.
        copyValues(newName, parameterName, ai, oi);
      }
    }
  }

  public String getName() {
    return this.name;
  }
}
