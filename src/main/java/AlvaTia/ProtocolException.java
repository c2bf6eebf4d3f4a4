/*
 * An AuthException subtype with a code and a description; only code in this package can construct
 * it.
 */
package AlvaTia;

class ProtocolException extends AuthException
{
	ProtocolException(int code, String description)
	{
		super(code, description);
	}
}
