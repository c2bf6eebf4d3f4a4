/*
 * Configures and runs an enumeration tag that repeats its child tags once per produced item. The
 * constructor maps the tag's attributes to expressions and rejects bad combinations. At run time
 * enumerate picks one of three sources: a numeric or single-character range, a split list, or the
 * attributes of an item. For each entry it writes _value, _index, _attr, _count and _separator
 * into a shared buffer item before emitItem runs the children. The body tag runs once before the
 * first item, and the empty tag runs only when no item was produced.
 */
package AlvaTia;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class EnumerateTag implements TagBase, RequestHandler {
  /**
   * Each of these tag names resolves to this handler. resolveName picks the one actually used,
   * which later labels errors.
   */
  static final NodeOptions ENUM_NAMES = new NodeOptions("enum", "rsb:enum", "api:enum", "arc:enum");
  private String name = null;
  private FormattedString prefix = null;
  private FormattedString attrExpr;
  private FormattedString recurseExpr = null;
  private FormattedString listExpr = null;
  private FormattedString rangeExpr = null;
  private FormattedString separatorExpr = null;
  private boolean expand = false;
  private FormattedString itemExpr;
  private FormattedString nsExpr;
  private Element2 tag;
  private BodyTag bodyTag = null;
  private NestedTagValidator emptyTag = null;
  /**
   * Created once on the first enumerate and reused on every later run. Each run relinks it to the
   * enumerated item and pushes it as scope and current item, so children read the
   * underscore-prefixed values from it.
   */
  private AttributeItem enumBuffer = null;
  /**
   * Set to false at the start of each enumerate and set to true by the first emitItem. It decides
   * both the empty separator and the single body run, and after the loop it triggers runEmpty if
   * it is still false.
   */
  private boolean firstItem = false;

  public EnumerateTag(Element2 tag) throws FormatException {
    this.tag = tag;
    this.name = ENUM_NAMES.resolveName(tag);
    int index = 0;
    Enumeration e = this.tag.attributes.elements();
    // Any attribute that matches no branch aborts construction, so misspelled attributes fail when
    // the tag is built rather than when it runs.
    while (e.hasMoreElements()) {
      Attribute attr = (Attribute)e.nextElement();
      String att = attr.getName();
      String val = attr.getValue();
      if (att.equalsIgnoreCase("item"))
      {
        this.itemExpr = new FormattedString(val, this.tag);
      }
      else if ((att.equalsIgnoreCase("attr")) || (att.equalsIgnoreCase("prefix")))
      {
        this.attrExpr = new FormattedString(val, this.tag);
      }
      else if (att.equalsIgnoreCase("ns"))
      {
        this.nsExpr = new FormattedString(val, this.tag);
      }
      else if (att.startsWith("sep"))
      {
        this.separatorExpr = new FormattedString(val, this.tag);
      }
      else if (att.startsWith("listseparator"))
      {
        this.prefix = new FormattedString(val, this.tag);
      }
      else if (att.equalsIgnoreCase("range"))
      {
        this.rangeExpr = new FormattedString(val, this.tag);
      }
      else if (att.equalsIgnoreCase("list"))
      {
        this.listExpr = new FormattedString(val, this.tag);
      }
      else if (att.equalsIgnoreCase("recurse"))
      {
        this.recurseExpr = new FormattedString(val, this.tag);
      }
      else if (att.equalsIgnoreCase("expand"))
      {
        // Any value other than a case-insensitive true leaves expand off.
        this.expand = val.equalsIgnoreCase("true");
      }
      else
      {
        throw new FormatException(getName(), "Unknown attribute " + att + ".", this.tag);
      }
      index++;
    }
    // These checks restrict the combinations: ns and attr exclude each other, list allows only
    // separator-style options, and range excludes item, attr and ns.
    if ((this.nsExpr != null) && (this.attrExpr != null)) {
      throw new FormatException(getName(), "An item can be enumerated based on a prefix OR a namespace, not both.", this.tag);
    }
    if ((this.listExpr != null) && ((this.itemExpr != null) || (this.attrExpr != null) || (this.nsExpr != null) || (this.rangeExpr != null))) {
      throw new FormatException(getName(), "Only list and separator may be specified when enumerating through a list.", this.tag);
    }
    if ((this.rangeExpr != null) && ((this.itemExpr != null) || (this.attrExpr != null) || (this.nsExpr != null))) {
      throw new FormatException(getName(), "Item, prefix or separator should not be specified while enumerating through a range", this.tag);
    }
  }

  /**
   * Writes the separator for this item and runs every child. The default separator is a comma,
   * replaced by the separator expression and then by the listseparator expression if set. The
   * first item gets an empty separator, so for three items with the defaults the children see "",
   * ",", ",".
   */
  private static void emitItem(EnumerateTag node, ConnectionContext2 ctx) throws DriverException
  {
    try {
      String sep = ",";
      if (node.separatorExpr != null) {
        sep = node.separatorExpr.evaluate(ctx);
      }
      if (node.prefix != null) {
        sep = node.prefix.evaluate(ctx);
      }
      // the body tag runs once before the first item, which gets no separator
      if (!node.firstItem)
      {
        node.runBody(ctx);
        sep = "";
      }
      node.firstItem = true;
      node.enumBuffer.setRawValue("_separator", sep);
      node.runChildren(ctx);
    }
    catch (ContinueMisuseException ignored)
    {
    }
  }

  /**
   * The separator is used both as the split delimiter, quoted so it matches literally (newline by
   * default), and later as _separator. For "a, ,b" with separator "," the parts are "a", " ", "b":
   * _count is 3, the blank part is skipped, and the two items get _index 1 and 3.
   */
  private static void iterateList(EnumerateTag node, ConnectionContext2 ctx) throws DriverException
  {
    String list = node.listExpr.evaluate(ctx);
    String sep = "\n";
    if (node.separatorExpr != null) {
      sep = node.separatorExpr.evaluate(ctx);
    }
    String[] parts = list.split(MsSqlConfig.quoteRegex(sep));
    node.enumBuffer.setRawValue("_count", "" + parts.length);

    for (int i = 0; i < parts.length; i++)
    {
      String p = parts[i].trim();
      if (!p.equals(""))
      {
        node.enumBuffer.setRawValue("_index", "" + (i + 1));
        node.enumBuffer.setRawValue("_value", p);
        emitItem(node, ctx);
      }
    }
  }

  /**
   * Parses "begin..end". A bare end starts at 1 if it is numeric and at a otherwise. Examples: "5"
   * gives 1..5, "c" gives a..c, and "3..1" steps down to 3, 2, 1.
   */
  private static void iterateRange(EnumerateTag node, ConnectionContext2 ctx) throws DriverException
  {
    String range = node.rangeExpr.evaluate(ctx);
    int step = -1;
    int begin = -1;
    int end = -1;
    int idx = range.indexOf("..");
    String bs;String es;
    if (idx != -1) {
      bs = range.substring(0, idx);
      es = range.substring(idx + 2);
    }
    else {
      es = range;
      if (MsSqlConfig.isNumber(es)) {
        bs = "1";
      }
      else
        bs = "a";
    }
    // The type of the end value decides the mode. A numeric end with a non-numeric begin, such as
    // "a..5", is rejected.
    if (MsSqlConfig.isNumber(es))
    {
      step = 1;
      int b = 0;
      int e = MsSqlConfig.toNumber(es);
      if (!MsSqlConfig.isNumber(bs)) {
        throw new FormatException(node.getName(), "Invalid range, e.g of valid ranges are 1..20, a..z, A..z, z..a etc :", node.tag);
      }
      b = MsSqlConfig.toNumber(bs);
      if (e < b) step = -1;
      // The loop stops one step past end, so both bounds are included in either direction, and
      // equal bounds give exactly one item.
      for (int i = b; i != e + step;
        i += step)
      {
        node.enumBuffer.setRawValue("_value", "" + i);
        emitItem(node, ctx); }
    } else {
      // Character ranges need exactly one character on each side, so "aa..z" is rejected. Only
      // _value is set here; _index is not.
      if ((es.length() != 1) || (bs.length() != 1)) {
        throw new FormatException(node.getName(), "Invalid range, e.g of valid ranges are 1..20, a..z, A..z, z..a etc :", node.tag);
      }
      char b = bs.charAt(0);
      char e = es.charAt(0);
      step = 1;
      if (e < b) step = -1;
      // The loop counts over char codes, so "A..z" also yields the punctuation characters that lie
      // between Z and a.
      for (int i = b; i != e + step;
        i += step)
      {
        node.enumBuffer.setRawValue("_value", "" + (char)i);
        emitItem(node, ctx); }
    }
  }

  @Override
  public void handle(ConnectionContext2 ctx) throws DriverException
  {
    // The context gets the tag path and an enter call before running. Failures are reported
    // through fail and rethrown, and exit runs in all cases.
    ctx.push(this.tag.path);
    ctx.enter(this);
    try {
      enumerate(this, ctx);
    }
    catch (DriverException ex) {
      ctx.fail(this, ex);
      throw ex;
    } finally {
      ctx.exit(this);
    }
  }

  /**
   * Chooses the item and attribute pattern, pushes the buffer as scope and current item, and
   * dispatches to range, list or attribute enumeration. The default pattern "*" enumerates every
   * attribute of the current item.
   */
  public static void enumerate(EnumerateTag node, ConnectionContext2 ctx) throws DriverException {
    node.firstItem = false;
    String attr = "*";
    String namespace = null;
    String item = null;
    Attribute attribute = null;
    AttributeItem head = null;
    if (node.enumBuffer == null)
    {
      node.enumBuffer = ctx.createItem(ctx.expandName("_enum"));
    }
    if (node.attrExpr != null)
    {
      attr = node.attrExpr.evaluate(ctx);
      int dot = attr.indexOf('.');
      // An item name may come from the item parameter or from the part of attr before a dot, but
      // not both. For example, attr "order.total" gives item "order" and attribute "total",
      // lowercased.
      if ((node.itemExpr != null) && (dot != -1))
      {
        throw new FormatException(node.getName(), "You can either specify an item name using the item parameter or as part of the attr parameter but not both. Item parameter specified is " + node.itemExpr.evaluate(ctx) + " and attr parameter specified is " + attr + ".", node.tag);
      }

      // the part before the dot names the item, the rest the attribute
      if (dot != -1)
      {
        if (dot == attr.length() - 1) {
          throw new FormatException(node.getName(), "The attr parameter should not end in '.'", node.tag);
        }
        item = attr.substring(0, dot);
        attr = attr.substring(dot + 1).toLowerCase();
        head = ctx.findItem(item);
      }

    }

    if (node.itemExpr != null)
    {
      item = node.itemExpr.evaluate(ctx);
      // The item name "_" means the current item. Any other name must resolve, or the tag fails.
      if (item.equals("_"))
        head = ctx.currentItem();
      else {
        head = ctx.findItem(item);
      }
      if (head == null)
      {
        throw new FormatException(node.getName(), "The item " + node.itemExpr.evaluate(ctx) + " does not exist.", node.tag);
      }
    }
    else if (head == null) {
      head = ctx.currentItem();
    }

    if (node.nsExpr != null)
    {
      namespace = node.nsExpr.evaluate(ctx);
    }

    // Linking the buffer to head lets lookups through the buffer reach the enumerated item's
    // values while the children run.
    node.enumBuffer.clearLinked();
    node.enumBuffer.addLinked(head);
    try
    {
      Vector tokens = null;
      boolean recursive = true;
      ctx.pushScope(node.enumBuffer);
      ctx.pushItem(node.enumBuffer);
      if (node.rangeExpr != null)
      {
        iterateRange(node, ctx);
      }
      else
      if (node.listExpr != null)
      {
        iterateList(node, ctx);
      }
      else
      {
        // Recursion is on by default and is turned off only by a case-insensitive "false".
        if ((node.recurseExpr != null) && 
          (node.recurseExpr.evaluate(ctx).toLowerCase().equals("false"))) {
          recursive = false;
        }
        // A name without a trailing * (or one ending in #) means a single attribute. Each of its
        // values becomes an item named attr#n, so "tag" with values x, y emits _attr "tag#1" and
        // "tag#2" with _index 1 and 2.
        if ((attr.endsWith("#")) || (!attr.endsWith("*")))
        {
          if (attr.endsWith("#")) {
            attr = attr.substring(0, attr.length() - 1);
          }
          AttributeName an = MsSqlConfig.resolveAttribute(attr, head.isDirty());
          if (an != null)
          {
            Vector values = head.findVector(an.name, true);
            if (values != null)
            {
              for (int i = 0; i < values.size(); i++)
              {
                node.enumBuffer.setRawValue("_attr", attr + "#" + (i + 1));
                node.enumBuffer.setRawValue("_value", (String)values.elementAt(i));
                node.enumBuffer.setRawValue("_index", "" + (i + 1));
                emitItem(node, ctx);
              }
            }
          }
        }
        else
        {
          Vector names;
          if (namespace != null) {
            // With a namespace, names are collected under "@" plus that namespace instead of under
            // the attr pattern. The result is sorted before iterating.
            names = head.collectNames("@" + namespace, recursive);
          }
          else {
            names = head.collectNames(attr, recursive);
          }
          Collections.sort(names);
          String sep = "\n";
          if (node.separatorExpr != null) {
            sep = node.separatorExpr.evaluate(ctx);
          }
          int c = 0;
          for (int i = 0; i < names.size(); i++) {
            String name = (String)names.elementAt(i);
            String buf = "";
            // Names beginning with an underscore are skipped and not counted. c counts every other
            // name, including those whose attribute fails to resolve, so _index can skip numbers.
            if (name.startsWith("_")) continue; c++;
            AttributeName testName = MsSqlConfig.resolveAttribute(name, head.isDirty());
            if (testName != null)
            {
              Vector values = head.findVector(testName.name, true);
              if (values != null)
              {
                // Without expand, a multi-valued attribute becomes one item whose _value joins the
                // values with the separator (newline by default). With expand, each value is its
                // own item named name#j, and all share the same _index c.
                if ((!node.expand) || (values.size() <= 1)) {

                  for (int j = 0; j < values.size(); j++)
                  {
                    if (j != 0) {
                      buf = buf + sep;
                    }
                    buf = buf + (String)values.elementAt(j);
                  }
                  node.enumBuffer.putValue("_count", "" + values.size());
                  node.enumBuffer.putValue("_attr", name);
                  node.enumBuffer.putValue("_value", buf);
                  node.enumBuffer.putValue("_index", "" + c);
                  emitItem(node, ctx);
                }
                else
                {
                  for (int j = 0; j < values.size(); j++)
                  {
                    node.enumBuffer.putValue("_count", "" + values.size());
                    node.enumBuffer.setRawValue("_attr", name + "#" + (j + 1));
                    node.enumBuffer.setRawValue("_value", (String)values.elementAt(j));
                    node.enumBuffer.setRawValue("_index", "" + c);
                    emitItem(node, ctx);
                  }
                }
              }
            }
          }
        }
      }
    }
    catch (IterationException ignored)
    {
    }
    finally
    {
      node.enumBuffer.applyFilter((String)null);
      node.enumBuffer.clearLinked();
      ctx.popItem();
      ctx.popScope();
    }

    if (!node.firstItem)
      node.runEmpty(ctx);
  }

  /**
   * Only children still attached to the tag run; the body and empty tags were detached in
   * setChildTag. Children without a handler are skipped.
   */
  protected void runChildren(ConnectionContext2 ctx)
    throws DriverException
  {
    if (this.tag == null) {
      return;
    }

    Enumeration e = this.tag.getChildren().elements();
    while (e.hasMoreElements())
    {
      RequestHandler h = (RequestHandler)((Element2)e.nextElement()).handler;
      if (h != null) h.handle(ctx);
    }
  }

  protected void runBody(ConnectionContext2 ctx)
    throws DriverException
  {
    if (this.bodyTag != null) this.bodyTag.handle(ctx); 
  }

  protected void runEmpty(ConnectionContext2 ctx)
    throws DriverException
  {
    if (this.emptyTag != null) this.emptyTag.handle(ctx);

  }

  /**
   * Body and empty-result children are taken out of the child list and kept separately, so they do
   * not run per item. Every other child stays in the list.
   */
  @Override
  public void setChildTag(Element2 child)
  {
    if ((child.handler instanceof BodyTag))
    {
      this.tag.removeChild(child);
      this.bodyTag = ((BodyTag)child.handler);
    }
    else if ((child.handler instanceof NestedTagValidator))
    {
      this.tag.removeChild(child);
      this.emptyTag = ((NestedTagValidator)child.handler);
    }
  }

  public String getName()
  {
    return this.name;
  }
}
