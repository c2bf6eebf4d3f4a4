/*
 * Holds the mutable state of a text parse: an integer state code, a null flag, precision, offset
 * and depth, and many TextBuilder buffers for names, types, values, qualifiers and other pieces.
 * reset() zeroes every scalar and clears every buffer, and the constructor calls it, so a new
 * instance and a reset one start the same. Only the name and type buffers are readable from
 * outside, as text.
 */
package AlvaTia;

public class ParseState
  implements Cloneable
{
  private int state;
  private TextBuilder nameBuffer = new TextBuilder();
  private TextBuilder typeBuffer = new TextBuilder();
  private TextBuilder valueBuffer = new TextBuilder();
  private TextBuilder commentBuffer = new TextBuilder();
  private boolean hasNull;
  private TextBuilder keyBuffer = new TextBuilder();
  private TextBuilder defaultBuffer = new TextBuilder();
  private TextBuilder extraBuffer = new TextBuilder();
  private int precision;
  private TextBuilder aliasBuffer = new TextBuilder();

  private TextBuilder tableBuffer = new TextBuilder();
  private TextBuilder schemaBuffer = new TextBuilder();
  private TextBuilder catalogBuffer = new TextBuilder();
  private TextBuilder pathBuffer = new TextBuilder();
  private TextBuilder linkBuffer = new TextBuilder();
  private TextBuilder qualifierBuffer = new TextBuilder();
  private TextBuilder labelBuffer = new TextBuilder();
  private TextBuilder textBuffer = new TextBuilder();

  private long offset;
  private int depth;
  private TextBuilder markerBuffer = new TextBuilder();

  public ParseState()
  {
    reset();
  }

  public void reset()
  {
    this.state = 0;
    this.hasNull = false;
    this.precision = 0;
    this.offset = 0L;
    this.depth = 0;

    this.nameBuffer.clear();
    this.typeBuffer.clear();
    this.valueBuffer.clear();
    this.commentBuffer.clear();
    this.keyBuffer.clear();
    this.defaultBuffer.clear();
    this.extraBuffer.clear();

    this.aliasBuffer.clear();
    this.tableBuffer.clear();
    this.schemaBuffer.clear();
    this.catalogBuffer.clear();
    this.pathBuffer.clear();
    this.linkBuffer.clear();
    this.qualifierBuffer.clear();
    this.labelBuffer.clear();
    this.textBuffer.clear();

    this.markerBuffer.clear();
  }

  public String getName()
  {
    return this.nameBuffer.getText();
  }

  public String getType() {
    return this.typeBuffer.getText();
  }

  /**
   * super.clone() is shallow: the copy shares the same TextBuilder objects, so appending to or
   * clearing a buffer through one instance also changes the other.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
