/*
 * Signs a message with HMAC-SHA256 by passing the message and keys to the shared computeSignature
 * routine.
 */
package AlvaTia;

public class HmacSha256Signer extends AbstractHmacSigner implements Formatter
{

    /**
     * {@inheritDoc}
     *
     * @see Formatter#sign(String, String[])
     */
    @Override
    public String sign( String message, String[] encryptKey ) throws DriverException 
	{
		return computeSignature( message, encryptKey, AbstractHmacSigner.Algorithm.HmacSHA256 );
    }
    
}
