package AlvaTia;

import java.util.Vector;

/**
 * A text together with its parts and keys.
 */
class ValueGroup
{
	public String text = "";
	public Vector<String> parts = new Vector<String>();
	public Vector<String> keys = new Vector<String>();
}
