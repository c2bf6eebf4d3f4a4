/*
 * Driver descriptor naming its driver class, giving ? as the parameter placeholder and creating
 * new descriptors of its own kind.
 */
package AlvaTia;

class OracleOciDriverDescriptor extends BaseDriverDescriptor {

	@Override
	public String getDriverClassName() {
		return "cdata.jdbc.oracleoci.OracleOciDriver";
	}

	@Override
	public DriverInfo newInstance() {
		return new OracleOciDriverDescriptor();
	}

	@Override
	public String getPlaceholder() {
		return "?";
	}

}
