/*
 * Holds the parsed connection options for the driver as one flat, mutable record, and
 * fromProperties is the only way to build one. fromProperties reads each named property from a
 * ConnectionSettings2 and falls back to a fixed default when the property is absent; for most
 * numeric and boolean options it also falls back when the conversion throws. Some fields are
 * derived from others during that single pass, so the order of reads matters. The Kerberos SPN
 * needs server and realm, column size detection and the type detection scheme need rowScanDepth,
 * and the flattened-array index flag needs flattenArrays. validate is a separate step for callers,
 * and parsing also writes the timeout into a static field of ChunkBuffer.
 */
package AlvaTia;

/**
 * 链接配置数据
 */
final class ConnectionConfig {
    public String server;
    /**
     * Where fromProperties assigns a field unconditionally, the fallback it passes replaces these
     * initializers. Enum-valued fields such as serviceKind or compression keep their initializer
     * unless the property matches one of the recognised words.
     */
    public int port = 27017;
    public boolean useSsl = false;
    /**
     * Held in seconds; fromProperties multiplies it by 1000 when copying it to ChunkBuffer, so the
     * default 30 becomes 30000 milliseconds.
     */
    public int timeout = 30;
    /**
     * Integer code returned by StringUtils.parseCertType for the SSLClientCertType property; it
     * stays 0 when that parse throws.
     */
    int sslClientCertType;
    String sslClientCert;
    String sslClientCertPassword;
    String sslClientCertSubject;
    String sslServerCert;
    String sslEnabledProtocols;
    public boolean firewallAutoDetect;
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
    public boolean queryPassthrough = false;
    public boolean slaveOk = false;
    public boolean noCursorTimeout = false;
    public String readPreference;
    /**
     * Sets parsed by TagSet.parseSets from readpreferencetags; validate rejects a non-empty array
     * when readPreference is primary.
     */
    public TagSet[] readPreferenceTags;
    public boolean strictMode = true;
    public boolean generateId = false;
    public boolean flattenObjects = false;
    /**
     * Kept as text rather than a number; hideFlattenedArrayIndex is only allowed to stay true when
     * this equals "1".
     */
    public String flattenArrays = "-1";
    public String pathSeparator = ".";
    public boolean continueOnError = true;
    public boolean singleRemove = false;
    public boolean multiUpdate = false;
    public boolean upsert = false;
    public boolean columnSizeDetect = false;
    public String attrNameDelimiter = "_";
    /**
     * A value of -1 here switches the default of columnSizeDetect to true, and the value is also
     * handed to TypeDetectionScheme.parse.
     */
    public int rowScanDepth = 100;
    public TypeDetectionScheme typeDetectionScheme;
    /**
     * fromProperties never assigns this, so a parsed config always starts with the version parsed
     * from "3.0.0".
     */
    public Version protocolVersion = new ParsedVersion("3.0.0");
    public OutputSettings decoderOptions;
    public int pageSize = 4096;
    public String logFile;
    public int verbosity = 0;
    public String maxLogFileSize;
    public boolean useCount = true;
    public boolean useFindApi = false;
    public boolean allowDiskUse = false;
    public ServerInfoCommand serverInfoCommand = ServerInfoCommand.BuildInfo;
    public String dataModel = "Document";
    public boolean useCursorBatching = false;
    public String generateSchemaFiles = "Never";
    public String dnsServer;
    public boolean hideFlattenedArrayIndex = false;
    public boolean useLegacyDocumentIds = false;
    public NamingMode idFormat = NamingMode.IMPLICIT;
    public SqlEngine sqlEngine = SqlEngine.NoSQL;
    public boolean convertDateTimeToGmt = false;
    public GuidRepresentation legacyGuidRepresentation = GuidRepresentation.Standard;
    public boolean useServerSideCursors = true;
    public ServiceKind serviceKind = ServiceKind.MongoDB;
    public CompressionType compression = CompressionType.None;
    public DatetimeFormat datetimeFormat = DatetimeFormat.Canonical;
    public boolean noColumnMapping = false;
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
    public ExpressionMode expressionMode = ExpressionMode.MetaData;
    public MergeMode mergeMode = MergeMode.Default;
    public boolean hasReplicaSet = false;
    public int writeConcern = 0;
    public Boolean writeConcernJournaled = true;
    public int writeConcernTimeout = 0;
    public CaseSensitivity caseSensitivity = CaseSensitivity.CaseInSensitive;
    /** The names of the built-in columns; BuiltInColumnMapping renames each by its default name. */
    public String indexColumnName = "_index";
    public String parentIdColumn = "P_id";
    public String parentIdName = "parent_id";
    public String idColumnName = "_id";
    /**
     * fromProperties always replaces this holder, either with the read level of a Connection2 or
     * with one built from a copy of ReadLevel.DEFAULT.
     */
    public ReadLevelHolder readLevelHolder = new ReadLevelHolder(ReadLevel.DEFAULT);
    public String cmkLocation;
    public byte[] keyBytes;
    /** Read the columns of collections as those of views (from a sample through the view loader). */
    public boolean alwaysUseViewLoader = false;
    /** A query run once when the provider opens, and what it read. */
    public String initQuery;
    public Object initQueryResult;
    /** Run SELECTs as aggregate pipelines rather than find commands. */
    public boolean useAggregation = false;
    /** Report the outcome of each row of a write in the LastResultInfo table. */
    public boolean useLastResultInfo = false;

    /**
     * Being private, it forces every instance through fromProperties, so derived fields such as
     * kerberosSpn and typeDetectionScheme are always filled in together.
     */
    private ConnectionConfig() {
        // 不允许默认创建该对象
    }

    /**
     * 从连接属性里提取配置
     */
    static ConnectionConfig fromProperties(ConnectionSettings2 config) {
        ConnectionConfig conf = new ConnectionConfig();
        conf.server = config.getProperty("server");
        // Each conversion sits in its own try, so a value that fails to convert only leaves that
        // field at its initializer and the rest are still read. For example, if port=abc makes
        // toIntOrDefault throw, port keeps 27017.
        try {
            conf.port = StringUtils.toIntOrDefault(config.getProperty("port"), 27017);
        } catch (Exception e) {
        }
        try {
            conf.timeout = StringUtils.toIntOrDefault(config.getProperty("Timeout"), 30);
        } catch (Exception e) {
        }
        try {
            // The fallback for UseSSL comes from DriverDefaults at call time instead of a
            // constant, so a missing property follows the driver-wide default.
            conf.useSsl = StringUtils.toBooleanOrDefault(config.getProperty("UseSSL"), DriverDefaults.current.getBoolean(DriverOption.UseSSL));
        } catch (Exception e) {
        }
        try {
            conf.sslClientCertType = StringUtils.parseCertType(config.getProperty("SSLClientCertType"));
        } catch (Exception e) {
        }
        conf.sslClientCert = config.getProperty("SSLClientCert");
        conf.sslClientCertPassword = config.getProperty("SSLClientCertPassword");
        conf.sslClientCertSubject = config.getProperty("SSLClientCertSubject");
        conf.kerberosKdc = StringUtils.stringOrDefault(config.getProperty("KerberosKDC"), "");
        conf.kerberosRealm = StringUtils.stringOrDefault(config.getProperty("KerberosRealm"), "");
        conf.kerberosSpn = StringUtils.stringOrDefault(config.getProperty("kerberosspn"), "");
        conf.sslServerCert = config.getProperty("SSLServerCert");
        conf.sslEnabledProtocols = config.getProperty("SSLEnabledProtocols");
        if (!StringUtils.isBlank(conf.kerberosRealm) && StringUtils.isBlank(conf.kerberosSpn) && !StringUtils.startsWith(conf.server, "mongodb+srv://", true)) {
            conf.kerberosSpn = StringUtils.formatMessage("mongodb/{0}@{1}", new String[]{conf.server, conf.kerberosRealm});
        }
        try {
            conf.firewallAutoDetect = StringUtils.toBooleanOrDefault(config.getProperty("FirewallAutoDetect"), false);
        } catch (Exception e) {
        }
        conf.firewallServer = config.getProperty("FirewallServer");
        try {
            // A missing FirewallPort becomes -1, not 0.
            conf.firewallPort = StringUtils.toIntOrDefault(config.getProperty("FirewallPort"), -1);
        } catch (Exception e) {
        }
        conf.firewallUser = config.getProperty("FirewallUser");
        conf.firewallPassword = config.getProperty("FirewallPassword");
        conf.firewallType = config.getProperty("FirewallType");
        conf.user = config.getProperty("user");
        conf.password = config.getProperty("password");
        try {
            conf.pageSize = StringUtils.toIntOrDefault(config.getProperty("PageSize"), 4096);
        } catch (Exception e) {
        }
        conf.logFile = config.getProperty("Logfile");
        try {
            conf.verbosity = StringUtils.toIntOrDefault(config.getProperty("Verbosity"), 0);
        } catch (Exception e) {
        }
        conf.maxLogFileSize = config.getProperty("maxlogfilesize");
        conf.authDatabase = config.getProperty("authdatabase");
        conf.authScheme = config.getProperty("authscheme");
        conf.database = config.getProperty("database");
        try {
            conf.slaveOk = StringUtils.toBooleanOrDefault(config.getProperty("slaveok"), false);
        } catch (Exception e) {
        }
        try {
            conf.noCursorTimeout = StringUtils.toBooleanOrDefault(config.getProperty("NoCursorTimeout"), false);
        } catch (Exception e) {
        }
        conf.readPreference = config.getProperty("readpreference");
        conf.readPreferenceTags = TagSet.parseSets(config.getProperty("readpreferencetags"));
        try {
            conf.strictMode = StringUtils.toBooleanOrDefault(config.getProperty("strictmode"), true);
        } catch (Exception e) {
        }
        try {
            conf.generateId = StringUtils.toBooleanOrDefault(config.getProperty("generateid"), false);
        } catch (Exception e) {
        }
        try {
            conf.flattenObjects = StringUtils.toBooleanOrDefault(config.getProperty("FlattenObjects"), false);
        } catch (Exception e) {
        }
        // When FlattenArrays is absent the parsed value is "0".
        conf.flattenArrays = StringUtils.stringOrDefault(config.getProperty("FlattenArrays"), "0");
        conf.pathSeparator = StringUtils.stringOrDefault(config.getProperty("PeriodsSeparator"), ".");
        try {
            conf.continueOnError = StringUtils.toBooleanOrDefault(config.getProperty("continueonerror"), true);
        } catch (Exception e) {
        }
        try {
            conf.singleRemove = StringUtils.toBooleanOrDefault(config.getProperty("singleremove"), false);
        } catch (Exception e) {
        }
        try {
            conf.multiUpdate = StringUtils.toBooleanOrDefault(config.getProperty("multiupdate"), true);
        } catch (Exception e) {
        }
        try {
            conf.upsert = StringUtils.toBooleanOrDefault(config.getProperty("upsert"), false);
        } catch (Exception e) {
        }
        try {
            conf.rowScanDepth = StringUtils.toIntOrDefault(config.getProperty("RowScanDepth"), 100);
        } catch (Exception e) {
        }
        try {
            // Must follow the RowScanDepth read. With RowScanDepth=-1 and no ColumnSizeDetect the
            // result is true; any other depth gives false.
            conf.columnSizeDetect = StringUtils.toBooleanOrDefault(config.getProperty("ColumnSizeDetect"), conf.rowScanDepth == -1);
        } catch (Exception e) {
        }
        // Also depends on rowScanDepth having been read above.
        conf.typeDetectionScheme = TypeDetectionScheme.parse(config.getProperty("TypeDetectionScheme"), conf.rowScanDepth);
        try {
            conf.useCount = StringUtils.toBooleanOrDefault(config.getProperty("UseCount"), true);
        } catch (Exception e) {
        }
        try {
            conf.useFindApi = StringUtils.toBooleanOrDefault(config.getProperty("UseFindAPI"), true);
        } catch (Exception e) {
        }
        // Checked only when useFindApi came out false: a server ending in one of these domain
        // suffixes, or one CloudHosts.isCloudHost accepts, forces it back to true even when
        // UseFindAPI=false was given explicitly.
        if (!conf.useFindApi && (StringUtils.endsWith(conf.server, "mongodb.net", true) || StringUtils.endsWith(conf.server, "cosmosdb.azure.com", true) || CloudHosts.isCloudHost(conf.server) || StringUtils.endsWith(conf.server, "mongo.cosmos.azure.com", true))) {
            conf.useFindApi = true;
        }
        // Only the exact word (ignoring case) changes the value; any other text, or no property,
        // keeps the initializer.
        if (StringUtils.equalsIgnoreCase("EXPLICIT", config.getProperty("ObjectIDFormat"))) {
            conf.idFormat = NamingMode.EXPLICIT;
        }
        // Unrecognised values leave Standard in place. The property is looked up again for each
        // comparison.
        if (StringUtils.equalsIgnoreCase("Standard", config.getProperty("LegacyGuidRepresentation"))) {
            conf.legacyGuidRepresentation = GuidRepresentation.Standard;
        } else if (StringUtils.equalsIgnoreCase("CSharpLegacy", config.getProperty("LegacyGuidRepresentation"))) {
            conf.legacyGuidRepresentation = GuidRepresentation.CSharpLegacy;
        } else if (StringUtils.equalsIgnoreCase("JavaLegacy", config.getProperty("LegacyGuidRepresentation"))) {
            conf.legacyGuidRepresentation = GuidRepresentation.JavaLegacy;
        } else if (StringUtils.equalsIgnoreCase("PythonLegacy", config.getProperty("LegacyGuidRepresentation"))) {
            conf.legacyGuidRepresentation = GuidRepresentation.PythonLegacy;
        }
        if (StringUtils.equalsIgnoreCase("SQL", config.getProperty("SQLEngine"))) {
            conf.sqlEngine = SqlEngine.SQL;
        }

        // 超时以毫秒保存
        ChunkBuffer.timeoutMillis = conf.timeout * 1000;

        conf.attrNameDelimiter = StringUtils.stringOrDefault(config.getProperty("AttrNameDelimiter"), "_");
        try {
            conf.allowDiskUse = StringUtils.toBooleanOrDefault(config.getProperty("AllowDiskUse"), false);
        } catch (Exception e) {
        }
        conf.dataModel = StringUtils.stringOrDefault(config.getProperty("DataModel"), "Document");
        conf.generateSchemaFiles = StringUtils.stringOrDefault(config.getProperty("GenerateSchemaFiles"), "Never");
        try {
            conf.convertDateTimeToGmt = StringUtils.toBooleanOrDefault(config.getProperty("convertdatetimetogmt"), false);
        } catch (DriverException e) {
        }
        try {
            // SSHPort and SSHClientCertType each sit in their own try, so a DriverException from
            // either leaves only that field unset and the other SSH options are still read. Only
            // DriverException is caught here, unlike the earlier blocks that catch Exception.
            conf.useSsh = StringUtils.toBooleanOrDefault(config.getProperty("UseSSH"), false);
            conf.sshAuthMode = config.getProperty("SSHAuthMode");
            conf.sshUser = config.getProperty("SSHUser");
            conf.sshPassword = config.getProperty("SSHPassword");
            conf.sshServer = config.getProperty("SSHServer");
            try {
                conf.sshPort = StringUtils.toIntOrDefault(config.getProperty("SSHPort"), 22);
            } catch (DriverException e) {
            }
            conf.sshServerFingerPrint = config.getProperty("SSHServerFingerPrint");
            conf.sshClientCert = config.getProperty("SSHClientCert");
            try {
                conf.sshClientCertType = StringUtils.parseCertType(config.getProperty("SSHClientCertType"));
            } catch (DriverException e) {
            }
            conf.sshClientCertSubject = config.getProperty("SSHClientCertSubject");
            conf.sshClientCertPassword = config.getProperty("SSHClientCertPassword");
        } catch (DriverException e) {
        }
        if (StringUtils.equalsIgnoreCase("RawValue", config.getProperty("writescheme"))) {
            conf.expressionMode = ExpressionMode.RawValue;
        }
        if (StringUtils.equalsIgnoreCase("Merge", config.getProperty("updatescheme"))) {
            conf.mergeMode = MergeMode.Merge;
        }
        // Only the presence of a non-empty ReplicaSet value is recorded; the value itself is not
        // kept in this object.
        String replicas = config.getProperty("ReplicaSet");
        if (replicas != null && replicas.length() > 0) {
            conf.hasReplicaSet = true;
        }
        try {
            // Grouped like the SSH block: if WRITECONCERN fails to convert, journaled and timeout
            // keep their initializers.
            conf.writeConcern = StringUtils.toIntOrDefault(config.getProperty("WRITECONCERN"), 0);
            conf.writeConcernJournaled = StringUtils.toBooleanOrDefault(config.getProperty("WriteConcernJournaled"), true);
            conf.writeConcernTimeout = StringUtils.toIntOrDefault(config.getProperty("WriteConcernTimeout"), 0);
        } catch (DriverException e) {
        }
        // "nil" (any case) turns the built-in mapping off. Otherwise the text is split on commas
        // and each entry on "="; entries that do not give exactly two parts, or that use an
        // unknown key, are ignored, and a repeated key lets the later entry win. For example,
        // "_index=idx, P_id=pid" sets indexColumnName to "idx" and parentIdColumn to "pid".
        String mapping = config.getProperty("BuiltInColumnMapping");
        if (!StringUtils.isBlank(mapping)) {
            if (StringUtils.equalsIgnoreCase(mapping, "nil")) {
                conf.noColumnMapping = true;
            } else {
                String[] elements = StringUtils.splitAndTrim(mapping, true, ",");
                String[] element = null;
                for (int i = 0; i < elements.length; i++) {
                    element = StringUtils.splitAndTrim(elements[i], true, "=");
                    if (element.length == 2) {
                        if (StringUtils.equalsIgnoreCase(element[0], "_index")) {
                            conf.indexColumnName = element[1];
                        } else if (StringUtils.equalsIgnoreCase(element[0], "P_id")) {
                            conf.parentIdColumn = element[1];
                        } else if (StringUtils.equalsIgnoreCase(element[0], "_id")) {
                            conf.idColumnName = element[1];
                        } else if (StringUtils.equalsIgnoreCase(element[0], "parent_id")) {
                            conf.parentIdName = element[1];
                        }
                    }
                }
            }
        }
        // A Connection2 supplies its read level directly, and DateTimeStringFormat and
        // convertdatetimetogmt are not read into it here. Otherwise the setters act on the result
        // of ReadLevel.DEFAULT.copy() rather than on DEFAULT itself.
        if (config instanceof Connection2) {
            conf.readLevelHolder = new ReadLevelHolder(((Connection2) config).getReadLevel());
        } else {
            ReadLevel level = ReadLevel.DEFAULT.copy();
            if (!StringUtils.isBlank(config.getProperty("DateTimeStringFormat"))) {
                level.setDateTimeFormat(config.getProperty("DateTimeStringFormat"));
            }
            try {
                // Same property as convertDateTimeToGmt above, read again so the read level
                // carries it too.
                level.setConvertDateTimeToGmt(StringUtils.toBooleanOrDefault(config.getProperty("convertdatetimetogmt"), false));
            } catch (DriverException e) {
            }
            conf.readLevelHolder = new ReadLevelHolder(level);
        }
        if (StringUtils.equalsIgnoreCase("DocumentDB", config.getProperty("ServiceKind"))) {
            conf.serviceKind = ServiceKind.DocumentDB;
        }
        conf.cmkLocation = config.getProperty("CMKLocation");
        if (StringUtils.equalsIgnoreCase("Snappy", config.getProperty("Compression"))) {
            conf.compression = CompressionType.Snappy;
        } else if (StringUtils.equalsIgnoreCase("Zlib", config.getProperty("Compression"))) {
            conf.compression = CompressionType.Zlib;
        }
        try {
            conf.queryPassthrough = StringUtils.toBooleanOrDefault(config.getProperty("QueryPassthrough"), false);
        } catch (Exception e) {
        }
        // A true serializedatetimeasunixts takes priority, so it gives UNIXTS even when
        // DatetimeFormat=ISO8601. Any other DatetimeFormat text keeps Canonical.
        boolean serializeDtAsUnixTs = false;
        try {
            serializeDtAsUnixTs = StringUtils.toBooleanOrDefault(config.getProperty("serializedatetimeasunixts"), false);
        } catch (Exception e) {
        }
        String datetimeFormatValue = config.getProperty("DatetimeFormat");
        if (serializeDtAsUnixTs || StringUtils.equalsIgnoreCase("UnixTS", datetimeFormatValue)) {
            conf.datetimeFormat = DatetimeFormat.UNIXTS;
        } else if (StringUtils.equalsIgnoreCase("ISO8601", datetimeFormatValue)) {
            conf.datetimeFormat = DatetimeFormat.ISO8601;
        }
        conf.dnsServer = config.getProperty("DNSServer");
        // Values other than Hello or IsMaster, and a missing property, keep BuildInfo.
        String infoCommand = config.getProperty("ServerInfoCommand");
        if (StringUtils.equalsIgnoreCase(infoCommand, "Hello")) {
            conf.serverInfoCommand = ServerInfoCommand.Hello;
        } else if (StringUtils.equalsIgnoreCase(infoCommand, "IsMaster")) {
            conf.serverInfoCommand = ServerInfoCommand.IsMaster;
        }
        // Read without a surrounding try, then cleared unless flattenArrays is "1". For example,
        // FlattenArrays=2 with HideFlattenedArrayIndex=true ends as false.
        conf.hideFlattenedArrayIndex = StringUtils.toBoolean(config.getProperty("HideFlattenedArrayIndex"), false);
        if (conf.hideFlattenedArrayIndex && !StringUtils.equalsIgnoreCase(conf.flattenArrays, "1")) {
            conf.hideFlattenedArrayIndex = false;
        }
        return conf;
    }

    /**
     * fromProperties does not call this, so callers must run it themselves after building. It
     * throws only when tags are present and readPreference is "primary" in any case.
     */
    public void validate() throws Exception {
        if (readPreferenceTags != null && readPreferenceTags.length > 0 && StringUtils.equalsIgnoreCase("primary", readPreference)) {
            throw ErrorMessages.newError("Invalid Property Setting for {0}, {1}", "ReadPreference", "the 'ReadPreferenceTags' are not compatible with the 'primary' option of 'ReadPreference'");
        }
    }
}
