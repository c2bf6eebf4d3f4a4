/*
 * Holds one connection's settings: host, credentials, database and collection names, a timeout,
 * and the key, value and index names. Only the last three have getters here.
 */
package AlvaTia;

public class ConnectionSpec extends BaseEntity {

	private String hostName;
	private String password;
	private String userName;
	private String dbName;
	private long timeout;
	private String collName;
	private String keyName;
	private String valueName;
	private String indexName;
	
	/**
	 * Constructor
	 * @param dbName
	 * @param collName
	 * @param hostName
	 * @param userName
	 * @param password
	 * @param timeout
	 * @param keyName
	 * @param valueName
	 * @param indexName
	 */
	public ConnectionSpec(String dbName, String collName, String hostName, String userName, String password, long timeout, String keyName, String valueName, String indexName) {
		super();
		this.dbName = dbName;
		this.collName = collName;
		this.hostName = hostName;
		this.userName = userName;
		this.password = password;
		this.timeout = timeout;
		this.keyName = keyName;
		this.valueName = valueName;
		this.indexName = indexName;
	}

	/**
	 * Constructor
	 */
	public ConnectionSpec() {
		super();
		this.dbName = "";
		this.collName = "";
		this.hostName = "";
		this.userName = "";
		this.password = "";
		this.timeout = 0L;
		this.keyName = "";
		this.valueName = "";
		this.indexName = "";
	}
	
	public String getKeyName() {
		return this.keyName;
	}
	
	public String getValueName() {
		return this.valueName;
	}
	
	public String getIndexName() {
		return this.indexName;
	}
	
	/**
	 * Public so that callers outside the hierarchy can copy a spec; the copying itself is done by
	 * the base class.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	 
}
