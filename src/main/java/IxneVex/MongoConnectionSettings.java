/*
 * Builds the MongoDB connection settings from a connection property bag. The private constructor
 * sets the defaults, and fromConfig overwrites them one property at a time, converting text
 * through TextUtil. Most conversions sit in their own try block, so a value that fails to convert
 * keeps whatever the field held before. Several settings are worked out from others that are read
 * earlier: the Kerberos SPN, column size detection, the type detection scheme and the find API
 * switch. fromConfig also writes the shared NetworkDefaults.timeoutMillis, and validate is a
 * separate check that callers run on the finished object.
 */
package IxneVex;

/**
 * Final, with a private constructor, so instances come only from fromConfig, which starts every
 * object from the same defaults.
 */
final class MongoConnectionSettings
{
    public String server;
    public int port;
    public int timeout;
    public boolean useSsl;
    /**
     * These SSL fields are package-private, unlike the public fields around them, and fromConfig
     * fills all of them.
     */
    int sslClientCertType;
    String sslClientCert;
    String sslClientCertPassword;
    String sslClientCertSubject;
    String sslServerCert;
    int sslEnabledProtocols;

    public String firewallServer;
    public int firewallPort;
    public String firewallUser;
    public String firewallPassword;
    public String firewallType;

    public String user;
    public String password;
    public String authScheme;
    public String authDatabase;
    public String kerberosKdc;
    public String kerberosRealm;
    public String kerberosSpn;
    public String database;

    public boolean queryPassthrough;
    public boolean slaveOk;
    public boolean noCursorTimeout;
    public String readPreference;
    /**
     * Filled from ReadPreference.parse of the raw tag text; validate rejects a non-empty array
     * when readPreference is primary.
     */
    public ReadPreferenceTag[] readPreferenceTags;
    public boolean strictMode;
    public boolean generateId;
    public boolean flattenObjects;
    public String flattenArrays;
    public String periodsSeparator;
    public boolean continueOnError;
    public boolean singleRemove;
    public boolean multiUpdate;
    public boolean upsert;
    public boolean columnSizeDetect;
    public String attrNameDelimiter;
    public int rowScanDepth;
    public TypeDetectionScheme typeDetectionScheme;
    public ServerVersion version;
    public int pageSize;
    public String logFile;
    public int verbosity;
    public String maxLogFileSize;
    public boolean useCount;
    public boolean useFindApi;
    public boolean allowDiskUse;
    public ServerInfoCommand serverInfoCommand;
    public String dataModel;
    public boolean legacyFlag;
    public String generateSchemaFiles;

    public String dnsServer;

    public boolean skipValidation;
    public ObjectIdFormat objectIdFormat;
    public QueryEngine engine;
    public boolean convertDateTimeToGmt;
    public GuidRepresentation guidRepresentation;
    public boolean preferLegacyMode;
    public ServiceKind serviceKind;
    public CompressionType compression;
    public DateTimeSerialization datetimeFormat;

    public boolean useSsh;
    public String sshAuthMode;
    public String sshServer;
    public int sshPort;
    public String sshUser;
    public String sshPassword;
    public String sshServerFingerPrint;
    public int sshClientCertType;
    public String sshClientCert;
    public String sshClientCertPassword;
    public String sshClientCertSubject;

    public WriteScheme writeScheme;
    public UpdateScheme updateScheme;
    public boolean hasReplicaSet;
    public int writeConcern;
    /**
     * A boxed Boolean, unlike the other flags, although the constructor and fromConfig both assign
     * a plain boolean value to it.
     */
    public Boolean writeConcernJournaled;
    public int writeConcernTimeout;

    public CaseSensitivity caseSensitivity;
    public String indexColumnName;
    public String parentIdColumn;
    public String parentIdName;
    public String idColumnName;

    public DateTimeConverter dateTimeConverter;

    public String cmkLocation;
    public byte[] keyBytes;

    /**
     * Fields not assigned here keep the Java defaults: server, user, password and the other
     * strings start as null, and sshPort starts at 0.
     */
    private MongoConnectionSettings() {
        this.port = 27017;
        this.useSsl = false;
        this.timeout = 30;
        this.sslClientCertType = 0;
        this.sslEnabledProtocols = 0;
        this.firewallPort = 0;
        this.queryPassthrough = false;
        this.slaveOk = false;
        this.noCursorTimeout = false;
        this.strictMode = true;
        this.generateId = false;
        this.flattenObjects = false;
        this.flattenArrays = "-1";
        this.periodsSeparator = ".";
        this.continueOnError = true;
        this.singleRemove = false;
        this.multiUpdate = false;
        this.upsert = false;
        this.columnSizeDetect = false;
        this.attrNameDelimiter = "_";
        this.rowScanDepth = 100;
        // fromConfig never assigns version, so every instance carries this parsed 3.0.0 value.
        this.version = new ParsedServerVersion("3.0.0");
        this.pageSize = 4096;
        this.verbosity = 0;
        this.useCount = true;
        this.useFindApi = false;
        this.allowDiskUse = false;
        this.serverInfoCommand = ServerInfoCommand.BuildInfo;
        this.dataModel = "Document";
        this.legacyFlag = false;
        this.generateSchemaFiles = "Never";
        this.skipValidation = false;
        this.objectIdFormat = ObjectIdFormat.IMPLICIT;
        this.engine = QueryEngine.NoSQL;
        this.convertDateTimeToGmt = false;
        this.guidRepresentation = GuidRepresentation.Standard;
        this.preferLegacyMode = true;
        this.serviceKind = ServiceKind.MongoDB;
        this.compression = CompressionType.None;
        this.datetimeFormat = DateTimeSerialization.Canonical;
        this.sshClientCertType = 0;
        this.writeScheme = WriteScheme.MetaData;
        this.updateScheme = UpdateScheme.Default;
        this.hasReplicaSet = false;
        this.writeConcern = 0;
        this.writeConcernJournaled = true;
        this.writeConcernTimeout = 0;
        this.caseSensitivity = CaseSensitivity.CaseInSensitive;
        this.indexColumnName = "_index";
        this.parentIdColumn = "P_id";
        this.parentIdName = "parent_id";
        this.idColumnName = "_id";
        this.dateTimeConverter = new DateTimeConverter(DateTimeFormatSettings.DEFAULT);
    }
    
    static MongoConnectionSettings fromConfig(final ConnectionProperties properties) {
    	MongoConnectionSettings mcs = new MongoConnectionSettings();
        mcs.server = properties.get("server");
        try {
        	// If toInt throws, the catch leaves port at the constructor's 27017; the second
        	// argument is the fallback handed to TextUtil.
        	mcs.port = TextUtil.toInt(properties.get("port"), 27017);
        }
        catch (Exception e) {}
        try {
        	mcs.timeout = TextUtil.toInt(properties.get("Timeout"), 30);
        }
        catch (Exception e) {}
        try {
        	// The fallback comes from DriverDefaults.current rather than a literal, so the
        	// driver-wide default for UseSSL decides when the property gives no value.
        	mcs.useSsl = TextUtil.toBoolean(properties.get("UseSSL"), DriverDefaults.current.getBoolean(DriverProperty.UseSSL));
        }
        catch (Exception e) {}
        try {
        	mcs.sslClientCertType = TextUtil.toCertStoreType(properties.get("SSLClientCertType"));
        }
        catch (Exception e) {}
        mcs.sslClientCert = properties.get("SSLClientCert");
        mcs.sslClientCertPassword = properties.get("SSLClientCertPassword");
        mcs.sslClientCertSubject = properties.get("SSLClientCertSubject");
        // The three Kerberos values pass through valueOrDefault with an empty fallback, and the
        // SPN check below tests the realm and SPN with isNullOrEmpty.
        mcs.kerberosKdc = TextUtil.valueOrDefault(properties.get("KerberosKDC"), "");
        mcs.kerberosRealm = TextUtil.valueOrDefault(properties.get("KerberosRealm"), "");
        mcs.kerberosSpn = TextUtil.valueOrDefault(properties.get("kerberosspn"), "");
        mcs.sslServerCert = properties.get("SSLServerCert");
        try {
        	mcs.sslEnabledProtocols = TextUtil.toInt(properties.get("SSLEnabledProtocols"), 0);
        }
        catch (Exception e) {}
        // derive the Kerberos SPN from server and realm when none was given
        if (!TextUtil.isNullOrEmpty(mcs.kerberosRealm) && TextUtil.isNullOrEmpty(mcs.kerberosSpn) && !TextUtil.startsWith(mcs.server, "mongodb+srv://", true)) {
        	mcs.kerberosSpn = TextUtil.format("mongodb/{0}@{1}", new String[] { mcs.server, mcs.kerberosRealm });
        }
        mcs.firewallServer = properties.get("FirewallServer");
        try {
        	// The fallback here is -1, while the constructor sets 0, so 0 survives only when the
        	// conversion throws.
        	mcs.firewallPort = TextUtil.toInt(properties.get("FirewallPort"), -1);
        }
        catch (Exception e) {}
        mcs.firewallUser = properties.get("FirewallUser");
        mcs.firewallPassword = properties.get("FirewallPassword");
        mcs.firewallType = properties.get("FirewallType");
        mcs.user = properties.get("user");
        mcs.password = properties.get("password");
        try {
        	mcs.pageSize = TextUtil.toInt(properties.get("PageSize"), 4096);
        }
        catch (Exception e) {}
        mcs.logFile = properties.get("Logfile");
        try {
        	mcs.verbosity = TextUtil.toInt(properties.get("Verbosity"), 0);
        }
        catch (Exception e) {}
        mcs.maxLogFileSize = properties.get("maxlogfilesize");
        mcs.authDatabase = properties.get("authdatabase");
        mcs.authScheme = properties.get("authscheme");
        mcs.database = properties.get("database");
        try {
        	mcs.slaveOk = TextUtil.toBoolean(properties.get("slaveok"), false);
        }
        catch (Exception e) {}
        try {
        	mcs.noCursorTimeout = TextUtil.toBoolean(properties.get("NoCursorTimeout"), false);
        }
        catch (Exception e) {}
        mcs.readPreference = properties.get("readpreference");
        mcs.readPreferenceTags = ReadPreferenceTag.parse(properties.get("readpreferencetags"));
        try {
        	mcs.strictMode = TextUtil.toBoolean(properties.get("strictmode"), true);
        }
        catch (Exception e) {}
        try {
        	mcs.generateId = TextUtil.toBoolean(properties.get("generateid"), false);
        }
        catch (Exception e) {}
        try {
        	mcs.flattenObjects = TextUtil.toBoolean(properties.get("FlattenObjects"), false);
        }
        catch (Exception e) {}
        mcs.flattenArrays = TextUtil.valueOrDefault(properties.get("FlattenArrays"), "0");
        mcs.periodsSeparator = TextUtil.valueOrDefault(properties.get("PeriodsSeparator"), ".");
        try {
        	mcs.continueOnError = TextUtil.toBoolean(properties.get("continueonerror"), true);
        }
        catch (Exception e) {}
        try {
        	mcs.singleRemove = TextUtil.toBoolean(properties.get("singleremove"), false);
        }
        catch (Exception e) {}
        try {
        	mcs.multiUpdate = TextUtil.toBoolean(properties.get("multiupdate"), true);
        }
        catch (Exception e) {}
        try {
        	mcs.upsert = TextUtil.toBoolean(properties.get("upsert"), false);
        }
        catch (Exception e) {}
        try {
        	mcs.rowScanDepth = TextUtil.toInt(properties.get("RowScanDepth"), 100);
        }
        catch (Exception e) {}
        try {
        	// The fallback depends on rowScanDepth, so RowScanDepth must be read first. A depth of
        	// -1 makes the fallback true, and any other depth makes it false.
        	mcs.columnSizeDetect = TextUtil.toBoolean(properties.get("ColumnSizeDetect"), mcs.rowScanDepth == -1);
        }
        catch (Exception e) {}
        // typeDetectionScheme is also parsed against rowScanDepth, so this line has to stay after
        // the RowScanDepth block as well.
        mcs.typeDetectionScheme = TypeDetectionScheme.parse(properties.get("TypeDetectionScheme"), mcs.rowScanDepth);
        try {
        	mcs.useCount = TextUtil.toBoolean(properties.get("UseCount"), true);
        }
        catch (Exception e) {}
        try {
        	mcs.useFindApi = TextUtil.toBoolean(properties.get("UseFindAPI"), true);
        }
        catch (Exception e) {}
        // hosted services always go through the find API
        if (!mcs.useFindApi && (TextUtil.contains(mcs.server, "mongodb.net", true) || TextUtil.contains(mcs.server, "cosmosdb.azure.com", true) || HostRules.requiresFindApi(mcs.server) || TextUtil.contains(mcs.server, "mongo.cosmos.azure.com", true))) {
        	// The override only ever turns the flag on. A server naming one of these hosts, or one
        	// that HostRules.requiresFindApi accepts, gets the find API even if UseFindAPI was set
        	// to false.
        	mcs.useFindApi = true;
        }
        // Any value other than EXPLICIT, including a missing one, leaves objectIdFormat at the
        // constructor's IMPLICIT.
        if (TextUtil.equalsIgnoreCase("EXPLICIT", properties.get("ObjectIDFormat"))) {
        	mcs.objectIdFormat = ObjectIdFormat.EXPLICIT;
        }
        // The four names are checked in turn. An unrecognised or missing LegacyGuidRepresentation
        // leaves the constructor's Standard in place, so the first branch only restates that
        // default.
        if (TextUtil.equalsIgnoreCase("Standard", properties.get("LegacyGuidRepresentation"))) {
        	mcs.guidRepresentation = GuidRepresentation.Standard;
        }
        else if (TextUtil.equalsIgnoreCase("CSharpLegacy", properties.get("LegacyGuidRepresentation"))) {
        	mcs.guidRepresentation = GuidRepresentation.CSharpLegacy;
        }
        else if (TextUtil.equalsIgnoreCase("JavaLegacy", properties.get("LegacyGuidRepresentation"))) {
        	mcs.guidRepresentation = GuidRepresentation.JavaLegacy;
        }
        else if (TextUtil.equalsIgnoreCase("PythonLegacy", properties.get("LegacyGuidRepresentation"))) {
        	mcs.guidRepresentation = GuidRepresentation.PythonLegacy;
        }
        // Only the text SQL switches the engine; every other value keeps the NoSQL default.
        if (TextUtil.equalsIgnoreCase("SQL", properties.get("SQLEngine"))) {
        	mcs.engine = QueryEngine.SQL;
        }
        // timeout is configured in seconds, the shared setting is in milliseconds
        NetworkDefaults.timeoutMillis = mcs.timeout * 1000;
        mcs.attrNameDelimiter = TextUtil.valueOrDefault(properties.get("AttrNameDelimiter"), "_");
        try {
        	mcs.allowDiskUse = TextUtil.toBoolean(properties.get("AllowDiskUse"), false);
        }
        catch (Exception e) {}
        mcs.dataModel = TextUtil.valueOrDefault(properties.get("DataModel"), "Document");
        mcs.generateSchemaFiles = TextUtil.valueOrDefault(properties.get("GenerateSchemaFiles"), "Never");
        try {
        	// Only PropertyException is caught from here on. Any other exception from these
        	// conversions leaves fromConfig, whereas the earlier blocks swallow every Exception.
        	mcs.convertDateTimeToGmt = TextUtil.toBoolean(properties.get("convertdatetimetogmt"), false);
        }
        catch (PropertyException e) {}
        try {
        	// The SSH fields share one try block. A PropertyException from UseSSH leaves every later
        	// SSH field at its default; SSHPort is caught on its own so the later fields are still read.
        	mcs.useSsh = TextUtil.toBoolean(properties.get("UseSSH"), false);
        	mcs.sshAuthMode = properties.get("SSHAuthMode");
        	mcs.sshUser = properties.get("SSHUser");
        	mcs.sshPassword = properties.get("SSHPassword");
        	mcs.sshServer = properties.get("SSHServer");
        	try {
        		// The fallback port is 22. If the whole SSH block is skipped, sshPort stays at the
        		// Java default of 0, because the constructor never sets it.
        		mcs.sshPort = TextUtil.toInt(properties.get("SSHPort"), 22);
        	}
        	catch (PropertyException e) {}
        	mcs.sshServerFingerPrint = properties.get("SSHServerFingerPrint");
        	mcs.sshClientCert = properties.get("SSHClientCert");
        	// A PropertyException here skips the subject and password on the next two lines, which
        	// stay null.
        	mcs.sshClientCertType = TextUtil.toCertStoreType(properties.get("SSHClientCertType"));
        	mcs.sshClientCertSubject = properties.get("SSHClientCertSubject");
        	mcs.sshClientCertPassword = properties.get("SSHClientCertPassword");
        }
        catch (PropertyException e) {}
        if (TextUtil.equalsIgnoreCase("RawValue", properties.get("writescheme"))) {
        	mcs.writeScheme = WriteScheme.RawValue;
        }
        if (TextUtil.equalsIgnoreCase("Merge", properties.get("updatescheme"))) {
        	mcs.updateScheme = UpdateScheme.Merge;
        }
        if (properties.get("ReplicaSet") != null && properties.get("ReplicaSet").length() > 0) {
        	// Only the presence of a non-empty ReplicaSet value is recorded; the replica set name
        	// itself is not stored in this object.
        	mcs.hasReplicaSet = true;
        }
        try {
        	// The three write concern fields share one block. A failure on WRITECONCERN leaves
        	// journaled at true and the timeout at 0, and a failure on journaled leaves the
        	// timeout at 0.
        	mcs.writeConcern = TextUtil.toInt(properties.get("WRITECONCERN"), 0);
        	mcs.writeConcernJournaled = TextUtil.toBoolean(properties.get("WriteConcernJournaled"), true);
        	mcs.writeConcernTimeout = TextUtil.toInt(properties.get("WriteConcernTimeout"), 0);
        }
        catch (PropertyException e) {}
        // comma separated "builtin=custom" pairs renaming the generated columns
        String builtInColumnMapping = properties.get("BuiltInColumnMapping");
        if (!TextUtil.isNullOrEmpty(builtInColumnMapping)) {
            // For example, _index=idx,_id=key renames the index column to idx and the id column to
            // key. Entries that do not split into exactly two parts, or whose name matches none of
            // the four built-in names, are ignored. When a name repeats, the last pair wins.
            String[] mappings = TextUtil.split(builtInColumnMapping, true, ",");
            for (int i = 0; i < mappings.length; ++i) {
                String[] t = TextUtil.split(mappings[i], true, "=");
                if (t.length == 2) {
                    if (TextUtil.equalsIgnoreCase(t[0], "_index")) {
                    	mcs.indexColumnName = t[1];
                    }
                    else if (TextUtil.equalsIgnoreCase(t[0], "P_id")) {
                    	mcs.parentIdColumn = t[1];
                    }
                    else if (TextUtil.equalsIgnoreCase(t[0], "_id")) {
                    	mcs.idColumnName = t[1];
                    }
                    else if (TextUtil.equalsIgnoreCase(t[0], "parent_id")) {
                    	mcs.parentIdName = t[1];
                    }
                }
            }
        }
        // DriverConnectionProperties supplies its own date-time settings. Any other property bag
        // builds them from DEFAULT.copy(), with the string format and GMT flag taken from its
        // properties.
        if (properties instanceof DriverConnectionProperties) {
        	mcs.dateTimeConverter = new DateTimeConverter(((DriverConnectionProperties)properties).getDateTimeSettings());
        }
        else {
            final DateTimeFormatSettings customDTF = DateTimeFormatSettings.DEFAULT.copy();
            if (!TextUtil.isNullOrEmpty(properties.get("DateTimeStringFormat"))) {
                customDTF.setFormat(properties.get("DateTimeStringFormat"));
            }
            try {
                // convertdatetimetogmt is read a second time here, into the converter's settings,
                // separately from the convertDateTimeToGmt field set above.
                customDTF.setConvertToGmt(TextUtil.toBoolean(properties.get("convertdatetimetogmt"), false));
            }
            catch (PropertyException e) {}
            mcs.dateTimeConverter = new DateTimeConverter(customDTF);
        }
        // Only DocumentDB changes the service kind; any other value keeps MongoDB.
        if (TextUtil.equalsIgnoreCase("DocumentDB", properties.get("ServiceKind"))) {
        	mcs.serviceKind = ServiceKind.DocumentDB;
        }
        mcs.cmkLocation = properties.get("CMKLocation");
        // Values other than Snappy or Zlib, including a missing one, keep compression at None.
        if (TextUtil.equalsIgnoreCase("Snappy", properties.get("Compression"))) {
        	mcs.compression = CompressionType.Snappy;
        }
        else if (TextUtil.equalsIgnoreCase("Zlib", properties.get("Compression"))) {
        	mcs.compression = CompressionType.Zlib;
        }
        try {
        	mcs.queryPassthrough = TextUtil.toBoolean(properties.get("QueryPassthrough"), false);
        }
        catch (Exception e) {}
        boolean serializeAsUnixTs = false;
        try {
            serializeAsUnixTs = TextUtil.toBoolean(properties.get("serializedatetimeasunixts"), false);
        }
        catch (Exception e) {}
        final String datetimeFormat = properties.get("DatetimeFormat");
        // The unix timestamp flag takes priority over DatetimeFormat. With the flag set to true
        // and DatetimeFormat set to ISO8601, the result is still UNIXTS. Any other format text
        // keeps Canonical.
        if (serializeAsUnixTs || TextUtil.equalsIgnoreCase("UnixTS", datetimeFormat)) {
        	mcs.datetimeFormat = DateTimeSerialization.UNIXTS;
        }
        else if (TextUtil.equalsIgnoreCase("ISO8601", datetimeFormat)) {
        	mcs.datetimeFormat = DateTimeSerialization.ISO8601;
        }
        mcs.dnsServer = properties.get("DNSServer");
        String serverInfoCommand = properties.get("ServerInfoCommand");
        // Hello and IsMaster are recognised; anything else keeps the BuildInfo command set in the
        // constructor.
        if (TextUtil.equalsIgnoreCase(serverInfoCommand, "Hello")) {
        	mcs.serverInfoCommand = ServerInfoCommand.Hello;
        }
        else if (TextUtil.equalsIgnoreCase(serverInfoCommand, "IsMaster")) {
        	mcs.serverInfoCommand = ServerInfoCommand.IsMaster;
        }
    	return mcs;
    }
	
	/**
	 * fromConfig does not call this method, so callers must run it on the finished settings. It
	 * throws when read preference tags are present while ReadPreference is primary, compared
	 * ignoring case. A null or empty tag array always passes.
	 */
	public void validate() throws Exception
	{
		if ( this.readPreferenceTags != null && this.readPreferenceTags.length > 0 && TextUtil.equalsIgnoreCase("primary", this.readPreference ))
		{
			throw ErrorFactory.create("Invalid Property Setting for {0}, {1}", "ReadPreference", "the 'ReadPreferenceTags' are not compatible with the 'primary' option of 'ReadPreference'");
		}
	}
}
