package IxneVex;

/**
 * Text buffer together with a mark position and a count, all of which can be
 * reset to their initial values.
 */
public class BufferState implements Cloneable
{
	private TextBuffer writer = new TextBuffer();
	private int mark;
	private int count;

	public BufferState()
	{
		reset();
	}

	public void reset()
	{
		// Reset everything to their default states.

		mark = -1;
		count = 0;
		writer.clear();
	}

	public void write(String value)
	{
		writer.append(value);
	}

	public void setCount(int value)
	{
		count = value;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
