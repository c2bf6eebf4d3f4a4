/*
 * A database adapter for a synchronizing driver. It reports a fixed driver name and recognizes
 * that driver's URLs by marker text. It switches syncMode on in the session settings and supplies
 * no schema query. It publishes a fixed list of six SQL types. createTable first looks up the
 * table's columns and issues a CREATE TABLE only when none are found.
 */
package AlvaTia;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class SyncCouchbaseMetaData extends BaseDatabaseAdapter {

	public SyncCouchbaseMetaData(ConnectionSettings2 connSettings) {
		super(connSettings);
	}
	
	@Override
	public String getDriverName() {
		return "SyncCouchbase";
	}
	
	/**
	 * Returns true only for a non-empty URL that contains, ignoring case, either the driver name
	 * or the driver class name.
	 */
	public static boolean isSyncCouchbaseUrl(String sURL) {
		return !StringUtils.isNullOrEmpty(sURL) && (StringUtils.containsIgnoreCase(sURL, "SyncCouchbase") 
				|| StringUtils.containsIgnoreCase(sURL,"cdata.jdbc.couchbasesync.CouchbaseSyncDriver"));
	}

	@Override
	public SessionSettings getSessionSettings() {
		// syncMode is set on the object returned by the superclass before it is handed back, so
		// callers always see it as true.
		SessionSettings sessionSettings = super.getSessionSettings();
		sessionSettings.syncMode = true;
		return sessionSettings;
	}


	@Override
	public String getSchemaQuery(boolean isView) throws Exception {
		// An empty string is returned, so no schema query text is offered for either tables or
		// views.
		return "";
	}
	
	/**
	 * Six types are listed, each nullable. VARCHAR has a precision of Integer.MAX_VALUE and a
	 * create format whose {0} placeholder is filled with the length parameter. BIT is reported as
	 * Types.BOOLEAN with a precision of 1.
	 */
	@Override
	protected Vector getTypeInfo() throws SQLException {
		Vector typeInfos = new Vector();
		TypeInfo ti = new TypeInfo();
		ti.typeName = "VARCHAR";
		ti.dataType = Types.VARCHAR;
		ti.precision = Integer.MAX_VALUE;
		ti.createFormat = "VARCHAR({0})";
		ti.createParams = "length";
		ti.localTypeName = "VARCHAR";
		ti.fixedSize = false;
		ti.nullable = true;
		ti.literalPrefix = null;
		ti.literalSuffix = null;
		typeInfos.add(ti);

		ti = new TypeInfo();
		ti.typeName = "BIT";
		ti.dataType = Types.BOOLEAN;
		ti.precision = 1;
		ti.createFormat = "BIT";
		ti.createParams = null;
		ti.localTypeName = "BIT";
		ti.fixedSize = true;
		ti.nullable = true;
		ti.literalPrefix = null;
		ti.literalSuffix = null;
		typeInfos.add(ti);

		ti = new TypeInfo();
		ti.typeName = "INTEGER";
		ti.dataType = Types.INTEGER;
		ti.precision = 10;
		ti.createFormat = "INTEGER";
		ti.createParams = null;
		ti.localTypeName = "INTEGER";
		ti.fixedSize = true;
		ti.nullable = true;
		ti.literalPrefix = null;
		ti.literalSuffix = null;
		typeInfos.add(ti);

		ti = new TypeInfo();
		ti.typeName = "DATE";
		ti.dataType = Types.DATE;
		ti.precision = 3;
		ti.createFormat = "DATE";
		ti.createParams = null;
		ti.localTypeName = "DATE";
		ti.fixedSize = true;
		ti.nullable = true;
		ti.literalPrefix = null;
		ti.literalSuffix = null;
		typeInfos.add(ti);

		ti = new TypeInfo();
		ti.typeName = "TIME";
		ti.dataType = Types.TIME;
		ti.precision = 5;
		ti.createFormat = "TIME";
		ti.createParams = null;
		ti.localTypeName = "TIME";
		ti.fixedSize = true;
		ti.nullable = true;
		ti.literalPrefix = null;
		ti.literalSuffix = null;
		typeInfos.add(ti);

		ti = new TypeInfo();
		ti.typeName = "TIMESTAMP";
		// This entry sets dataType to a non-standard code, while sqlDataType carries
		// Types.TIMESTAMP and the local name is TIMESTAMP_TZ.
		ti.dataType = 132184;
		ti.sqlDataType = Types.TIMESTAMP;
		ti.precision = 8;
		ti.createFormat = "TIMESTAMP";
		ti.createParams = null;
		ti.localTypeName = "TIMESTAMP_TZ";
		ti.fixedSize = true;
		ti.nullable = true;
		ti.literalPrefix = null;
		ti.literalSuffix = null;
		typeInfos.add(ti);
		return typeInfos;
	}
	
	
	@Override
	public void createTable(TableIdentifier tableSpec, boolean alter) throws Exception {
		boolean exist = false;
		// Any exception from the column lookup is swallowed and leaves exist false, so a failed
		// lookup leads to a create attempt.
		try {
			ColumnInfo2[] rscols = getColumns(tableSpec.getCatalog(), tableSpec.getSchema(), tableSpec.getTable(), null);
			if ((rscols != null) && (rscols.length > 0))
				exist = true;
		} catch (Exception e) {

		}
		// the statement is only issued for a table whose columns are not yet known
		if (!exist) {
			// The statement is built from the table spec, written out as SQL text, parsed back and
			// executed.
			CreateTable create = new CreateTable(null);
			create.setTable(tableSpec);
			SqlWriter sw = SqlWriter.newInstance();
			sw.write(create);
			ExecuteCommand query = new ExecuteCommand(ParsedStatement.parse(sw.getText()), 1);
			this.execute(query, null, 0);
		}
	}
	
	

}
