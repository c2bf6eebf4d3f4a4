/*
 * Describes a JDBC driver whose class name is the same fixed constant in every constructor and
 * getter. copy returns a new instance, and identifiers are quoted in double quotes through a %s
 * format.
 */
package AlvaTia;

class SnowflakeDialect extends SqliteIdentifier {

	public SnowflakeDialect() {
		
		super("cdata.jdbc.snowflake.SnowflakeDriver");
	
	}
	
	public SnowflakeDialect(String driver) {
		
		super("cdata.jdbc.snowflake.SnowflakeDriver");
		
	}
	
	@Override
	public String getDriverClassName() {
		
		return "cdata.jdbc.snowflake.SnowflakeDriver";
		
	}
	
	@Override
	public DriverInfo copy() {
		
		return new SnowflakeDialect("cdata.jdbc.snowflake.SnowflakeDriver");
		
	}
	
	@Override
	public String getQuoteFormat() {
		
		return "\"%s\"";
		
	}
	
}
