/*
 * Database adapter that keeps the base adapter's setup and only switches on Avro mode in the
 * session settings it configures.
 */
package AlvaTia;

/**
 * <p>Database adapter for Avro.</p>
 *
 */
public class AvroConnection extends BaseDatabaseAdapter {

  public AvroConnection(ConnectionSettings2 connectionString){
    super(connectionString);
  }

  public static boolean isAvroDriver(String jdbcDriver) {
    // Null or empty names are never Avro; otherwise the name must match "avro" or the full driver
    // class name.
    return (!StringUtils.isNullOrEmpty(jdbcDriver) && (StringUtils.sameName(jdbcDriver, "avro") || StringUtils.sameName(jdbcDriver, "cdata.jdbc.avro.AvroDriver")));
  }

  @Override
  public SessionSettings configure() {
    SessionSettings thisResult = super.configure();

    thisResult.avroMode = true;

    return thisResult;
  }
}
