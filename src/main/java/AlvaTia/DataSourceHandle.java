/*
 * Declares no members; it only gives BaseHandle a distinct subtype.
 */
package AlvaTia;

public abstract interface DataSourceHandle extends BaseHandle
{
}
