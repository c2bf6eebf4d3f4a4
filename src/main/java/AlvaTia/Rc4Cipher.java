package AlvaTia;

/**
 * RC4 keystream generator.
 */
public class Rc4Cipher extends RandomGenerator
{

	private int[] sBox;

	private int[] indexes;

	/**
	 * Creates a new RC4 cipher algorithm object.
	 */
	public Rc4Cipher()
	{
		this.sBox = new int[256];
		this.indexes = new int[2];

		this.indexes[1] = (this.indexes[0] = 0);
	}

	/**
	 * Seeds the cipher with the specified key.
	 * 
	 * @param key - The key to seed the cipher with.
	 */
	public void setKey(byte[] key)
	{
		this.indexes[1] = (this.indexes[0] = 0);
		if ((key == null) || (key.length == 0))
		{
			return;
		}

		for (int i = 0; i < 256; ++i)
		{
			this.sBox[i] = i;
		}

		int b = 0;
		for (int i = 0; i < 256; ++i)
		{
			b = b + this.sBox[i] + key[(i % key.length)] & 0xFF;

			int temp = this.sBox[i];
			this.sBox[i] = this.sBox[b];
			this.sBox[b] = temp;
		}
	}

	public int[] getSBox() {
		return this.sBox;
	}

	public void process(byte[] bytes)
	{
		crypt(bytes);
	}

	/**
	 * Overwrites the specified byte array with the next bytes of the keystream.
	 * 
	 * @param bytes - The array to fill.
	 */
	@Override
	public void crypt(byte[] bytes)
	{
		if ((bytes == null) || (bytes.length <= 0))
		{
			return;
		}

		int i = this.indexes[0];
		int j = this.indexes[1];
		int num = 0;

		for (int pos = 0; pos < bytes.length; ++pos)
		{
			i = i + 1 & 0xFF;
			j = j + this.sBox[i] & 0xFF;

			int temp = this.sBox[i];
			this.sBox[i] = this.sBox[j];
			this.sBox[j] = temp;

			num = this.sBox[(this.sBox[i] + this.sBox[j] & 0xFF)];

			byte newByte = (byte)(0xFF & num);
			bytes[pos] = newByte;
		}

		this.indexes[0] = i;
		this.indexes[1] = j;
	}

}
