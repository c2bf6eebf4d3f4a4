package AlvaTia;

import java.security.SecureRandom;

/**
 * Fills byte arrays with random bytes from a SecureRandom.
 * 
 */
public class SecureRandomBytes extends AbstractRandom 
{
    private SecureRandom random = null;
	public SecureRandomBytes() 
	{
		random = new SecureRandom();
	} 
	
	public void fill(byte[] b) {
		random.nextBytes(b);
	}
}
