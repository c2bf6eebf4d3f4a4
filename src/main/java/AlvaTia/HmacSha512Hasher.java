/*
 * Formats a value by passing it and args to the inherited compute with the HmacSHA512 algorithm.
 */
package AlvaTia;

public class HmacSha512Hasher extends HmacFunction implements Formatter {
	public HmacSha512Hasher() {
	}
	
	@Override
	public String format(String value, String[] args) throws DriverException {
		return compute(value, args, HmacFunction.Algorithm.HmacSHA512);
	}
}
