/*
 * Format error raised when rsb:continue appears outside an enum or a call.
 */
package AlvaTia;

public class ContinueMisuseException extends FormatException
{
	public ContinueMisuseException(Element2 node)
	{
		super("rsb:continue", "rsb:continue can only be used within a enum or call", node);
	}
}
