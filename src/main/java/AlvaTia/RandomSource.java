package AlvaTia;

import java.security.SecureRandom;

/**
 * Random bytes generator.
 */
public class RandomSource {
	
	SecureRandom r;

	/**
	 * Constructs a new CSRNG.
	 */
	public RandomSource() {

		try {
			this.r = CipherFactory2.createSecureRandom((String) null);
		} catch(Exception e) {
			throw new RuntimeException("Failed to initialize random number generator.");
		}

	}

	/**
	 * Fills the specified buffer with random bytes.
	 * 
	 * @param toFill the buffer to fill.
	 */
	public void fillRandom(byte[] toFill) {
		this.r.nextBytes(toFill);
	}

}
