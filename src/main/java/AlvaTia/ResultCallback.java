/*
 * A callback interface that receives results as name/value messages, as binary payloads with their
 * type and format, or as rows described by arrays of column types, names, values and labels.
 */
package AlvaTia;

public abstract interface ResultCallback
{
  public abstract void onMessage(String name, String value);

  public abstract void onBinaryResult(String name, byte[] data, String type, String format, String source, boolean[] flags);

  public abstract void onRowResult(String name, String table, String schema, int[] types, String[] columns, String[] values, String[] labels);
}
