/*
 * Serves the table named DUAL. initialize builds the settings, loads a schema map that has an
 * entry only when the table name is DUAL, and registers a source when a column definition exists.
 * buildPlan turns the cached DUAL schema into column metadata, builds a request through
 * DualQueryBuilder, and then runs a DualResultPlan before returning it. The DUAL column info is
 * fetched once and shared by all instances under a static lock.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DualSourceTable extends BaseSourceTable
{
	/**
	 * Filled on the first loadDualSchema call and never cleared, so every instance sees the same
	 * columns.
	 */
	private static ColumnInfo2 [] dualSchemaCache;
	protected static Object cacheLock = new Object();
	
	protected TableIdentifier settings;
	
	@Override
    public void initialize() throws Exception
	{
		super.initialize();
		bindContext(modelContext);
		
		settings = createSettings();
		schemaMap = fetchSchemas("", "", settings.getName(), null);					
		// The schema map is loaded first in every case; the source is registered only when the
		// name is non-empty and a column definition is set.
		if(StringUtils.isEmpty(this.settings.getName()) || this.modelContext.getColumnDefinition() == null) return;	
		registerSource(SourceFactory.create(modelContext, this));
	}
		
	/**
	 * Return a plan that can execute the select query prepared for the specified modelcontext
	 */
	@Override
    public AlterColumnRequest buildPlan() throws Exception
	{
		ColumnDefinition columnDef =this.modelContext.getColumnDefinition();
		
		// Null when the settings have no database, and then each column's own type name goes into
		// that position instead.
		String schemaName = this.settings.hasDatabase() ? this.settings.getDatabase() : null;

		ColumnMap schema = loadDualSchema(null, null, "dual");
		ColumnMap columns = new ColumnMap();
		for(ColumnInfo2 ci : schema.getColumns())
			columns.add(ColumnMeta.create(ci.getName(), ci.getTypeName(), StringUtils.isEmpty(schemaName) ? ci.getTypeName() : schemaName, ci.getPrecision(), ci.getPrecision(), ci)); 
        Vector stubs = new Vector();
        stubs.add(null);		
		AlterColumnRequest request = new DualQueryBuilder(this.connection, null).withColumns(columns.getColumns(), stubs).build(); 		
		
        SourceOptions options = new SourceOptions(this.connection, null, new ColumnInfo2[0]);
        options.setOption(SourceOption.SourceResolvesFunctions, "Disable");
		DualResultPlan resultPlan = new DualResultPlan(this.connection, columnDef, request);
        ResultStub resultStub = new ResultStub(request.getColumnSource());
        resultPlan.addStub(resultStub);
        resultPlan.setOptions(options); 
        resultPlan.setStrict(false);
        // The plan runs here before it is returned, so callers receive a plan that has already
        // executed.
        resultPlan.execute();
		
        return resultPlan;
	}
	
	protected Hashtable<String, ColumnMap> fetchSchemas(String xml, String typenames, String objectnames, ArrayList<SourceItem> arguments) throws Exception
	{						
		Hashtable<String, ColumnMap> ht = new Hashtable<String, ColumnMap>();  	            
		// The match ignores case, and both the key and the name passed on are lowercased, so
		// 'Dual' is stored under 'dual'. Any other name gives an empty table.
		if(objectnames.equalsIgnoreCase("DUAL"))
			ht.put(objectnames.toLowerCase(), loadDualSchema(xml, typenames, objectnames.toLowerCase()));		
		return ht;
	}
	
	private ColumnMap loadDualSchema(String xml, String typenames, String objectname) throws DriverException
	{
		synchronized (cacheLock)
		{
			// The xml and typenames of the first caller decide the cached columns, and later calls
			// with other arguments get those same columns.
			if(dualSchemaCache == null)
				dualSchemaCache = SqlTypes.fetch(xml, typenames, objectname);
		}
		// A new ColumnMap is built around the cached array on each call.
		return new ColumnMap(dualSchemaCache);
	}
}
