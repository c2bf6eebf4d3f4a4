/*
 * Produces a ColumnBoundWriter for a given row buffer, passing the settings and column
 * specifications fixed at construction.
 */
package AlvaTia;

class ColumnBoundFactory
  extends RowWriterFactory
{
  private final PathNode[] columnSpecs;
  
  protected ColumnBoundFactory(ConnectionConfig settings, PathNode[] columnSpecs)
  {
    this.settings = settings;
    this.columnSpecs = columnSpecs;
  }
  
  @Override
  AbstractDataWriter createIterator(RowBuffer rows)
  {
    return new ColumnBoundWriter(settings, rows, columnSpecs);
  }
}
