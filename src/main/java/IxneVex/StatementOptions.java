/*
 * Declares operations to set, clear and count string parameters addressed by integer index.
 */
package IxneVex;

public interface StatementOptions {

	public abstract void clear();

	public abstract void setParameter(int index, String value);

	public abstract void clearParameter(int index);

	public abstract int parametersCount();

}
