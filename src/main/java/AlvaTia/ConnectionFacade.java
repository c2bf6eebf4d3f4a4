/*
 * Public connection wrapper that forwards every call unchanged to one ConnectionCore, so results,
 * exceptions and state all come from that core. The core is built once in the constructor from the
 * URI, and optionally a NameSyntax, and is never replaced. Row access, credentials, timeout and
 * close all act on the same core, so any call order rules are the core's own.
 */
package AlvaTia;

public final class ConnectionFacade implements ConnectionApi {
   
	/**
	 * Final and set once per instance, so every method of one facade reaches the same underlying
	 * connection state.
	 */
	private final ConnectionCore core;
    
  
    public ConnectionFacade(String uri) {
        this.core = new ConnectionCore(uri);
    }
   
    public ConnectionFacade(String uri, NameSyntax syntax) {
        this.core = new ConnectionCore(uri, syntax);
    }
   
    public boolean isOpen() {
        return core.isOpen();
    }
    
    public RowData nextRow() throws Exception {
        return core.nextRow();
    }
    
    public RowData[] getRows(int count) throws Exception {
        return core.getRows(count);
    }
    
    public RowData getFirstRow() throws Exception {
        return core.getFirstRow();
    }
    
    public RowData getLastRow() throws java.lang.Exception {
        return core.getLastRow();
    }
    
    public java.lang.Exception getError(String name) throws Exception {
        return core.getError(name);
    }
   
    public void setUser(String user) throws Exception {
        core.setUser(user);
    }
    
    /**
     * The parameter name is kept as declared; the value is handed to the core's setPassword as is.
     */
    public void setPassword(String running) throws Exception {
    	core.setPassword(running);
    }
    
    public int getRowCount() throws Exception {
        return core.getRowCount();
    }
    
    public int getColumnCount() throws java.lang.Exception {
        return core.getColumnCount();
    }
    
    public void setTimeout(int timeout) {
        core.setTimeout(timeout);
    }
    
    public RowData getCursor() {
        return core.getCursor();
    }
    
    public String getConnectionName() {
        return core.getConnectionName();
    }
    
    public String getSchemaName() {
        return core.getSchemaName();
    }
   
    public void close() throws Exception {
        core.close();
    }
    
  
    /**
     * Static helper needing no instance or open connection; it delegates directly to the static
     * ConnectionCore.describeStatus.
     */
    public static String describeStatus(Literal status, DatabaseCapabilities caps) {
        return ConnectionCore.describeStatus(status, caps);
    }
}
