/*
 * Holds a long array with a used-size counter; reset empties it and allocates ten fresh slots.
 */
package IxneVex;

public class LongBuffer
{
	private int size = 0;
	private long[] values = null;

	public LongBuffer()
	{
		reset();
	}

	public void reset()
	{
		size = 0;
		values = new long[10];
	}
}
