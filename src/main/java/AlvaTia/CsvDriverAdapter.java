/*
 * Database adapter for CSV sources: it recognizes CSV driver names, enables modification with a
 * fixed set of allowed commands on top of the base capabilities, and reports its driver name as
 * CDataCSV.
 */
package AlvaTia;

public class CsvDriverAdapter extends BaseDatabaseAdapter {
	
	  public CsvDriverAdapter(ConnectionSettings2 settings) {
	    super(settings);
	    
	  }
	   
	  /**
	   * A blank or null driver is never a CSV source; otherwise it must match either the short
	   * name csv or the full driver class name.
	   */
	  public static boolean isCsvSource(String driver) {
	    boolean result = (!StringUtils.isBlank(driver)) &&
	                     (StringUtils.matchesName(driver, "csv") ||
	                      StringUtils.matchesName(driver, "cdata.jdbc.csv.CSVDriver"));
	    return result;
	  }
	  
	  /**
	   * Starts from the base class settings and changes only the modify flag and the command list,
	   * which is replaced rather than extended.
	   */
	  @Override
	  public SessionSettings configureCapabilities() {
	    SessionSettings result = super.configureCapabilities();
	    result.modifyAllowed = true;
	    result.allowedCommands = new String[] {
	      "CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT"
	    };
	    return result;
	  }

	  @Override
	  public String getDriverName() {
	    return "CDataCSV";
	  }
}
