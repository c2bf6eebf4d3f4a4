/*
 * Marker interface that adds nothing to ColumnsSource and only gives implementers a distinct type.
 */
package AlvaTia;

public interface ExtendedSource extends ColumnsSource
{
}
