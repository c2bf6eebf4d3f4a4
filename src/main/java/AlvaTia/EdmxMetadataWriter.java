/*
 * Builds an OData EDMX metadata document in the inherited body buffer, one schema entry at a time.
 * writeEntry writes the XML header on its first call and then sends each entry, by its odata:type,
 * to the action writer or the entity set writer. Entity set, singleton and operation import
 * elements, as well as association and association set XML, are collected in separate string
 * fields rather than in the body. The version field selects the header namespaces, the Edm type
 * names, whether associations are built and how actions are declared.
 */
package AlvaTia;

import java.io.OutputStream;
import java.util.Vector;

public class EdmxMetadataWriter extends AbstractODataWriter
{
	/**
	 * Set on the first writeEntry so the header is written only once, and reset to false if
	 * writing it fails.
	 */
	private boolean initialized = false;
	public OutputStream output2 = null;

	/**
	 * Taken from the context's session the first time the header is written, and only while it is
	 * still null.
	 */
	private AttributeItem resp;

	/**
	 * These three fields grow with every entry that this instance writes.
	 */
	private String entitySets = "";
	private String associations = "";
	private String associationSets = "";

	@Override
	public void writeEntry(ConnectionContext2 connectionContext2, AttributeItem entry) throws DriverException
	{
		// The header must come before any entry text, so the first entry triggers it.
		if (!this.initialized)
			write_metadata_headers(connectionContext2);

		String type = entry.getValue("odata:type");
		// A singleton needs a version above 3.0; at 3.0 or below a singleton entry is written as
		// an ordinary entity set. Any other type, including null, is also written as an entity
		// set.
		if (type != null && type.equals("action"))
			writeAction(connectionContext2, entry);
		else if (type != null && type.equals("singleton") && this.version > 3.0)
			writeEntitySet(connectionContext2, entry, true);
		else
			writeEntitySet(connectionContext2, entry, false);
	}

	@Override
	protected void writeErrorBody(ConnectionContext2 connectionContext2, DriverException e)
	{
		// On error no body text is written here; the shared settings config is reloaded instead.
		SettingsRegistry.instance().getConfig().reload();
	}

	private void write_metadata_headers(ConnectionContext2 connectionContext2) throws DriverException
	{
		// The flag is set before the work so that a failure below can reset it and the next entry
		// retries the header.
		this.initialized = true;

		try
		{
			if (this.resp == null)
				this.resp = connectionContext2.getSession();

			// The content type is set only when the context carries an _httpheaders item.
			if (connectionContext2.getAttributeItem("_httpheaders") != null)
				connectionContext2.getAttributeItem("_httpheaders").putValue("Content-Type", "application/xml;charset=utf-8");

			// A null or empty container name falls back to a fixed default, which then prefixes
			// every type, set and association name.
			if (this.containerName == null || this.containerName.length() <= 0)
				this.containerName = "ExampleSchema";
			// Add Declare EDMX Header for Metadata
			if (this.version >= 4.0)
			{
				// Version 4.0 and above use the 4.0 EDMX envelope. The Schema element is left open
				// for the entity types that follow.
				this.body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
				"<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">\r\n" +
				"  <edmx:DataServices>\r\n" +
				"    <Schema Namespace=\"" + this.containerName + "\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">\r\n");
			}
			else if (this.version == 3.0)
			{
				// Only a version of exactly 3.0 gets the 1.0 envelope with DataServiceVersion 3.0.
				this.body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
				"<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n" +
				"  <edmx:DataServices m:DataServiceVersion=\"3.0\" m:MaxDataServiceVersion=\"3.0\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\r\n" +
				"    <Schema Namespace=\"" + this.containerName + "\" xmlns=\"http://schemas.microsoft.com/ado/2009/11/edm\">\r\n");
			}
			else
			{
				// Every other version, such as 2.0 or a value between 3.0 and 4.0 like 3.5, gets
				// the 2.0 data services header.
				this.body.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n" +
		                         "<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n"  +
		                         "    <edmx:DataServices xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" m:DataServiceVersion=\"2.0\">\r\n" +
		                         "        <Schema Namespace=\"" + this.containerName + "\" " +
		                         "xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" " +
		                         "xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" " +
		                         "xmlns=\"http://schemas.microsoft.com/ado/2007/05/edm\">\r\n");
			}
		}
		catch (DriverException e)
		{
			// The flag is reset so the next entry retries the header; the error is written and
			// then rethrown.
			this.initialized = false;
			this.writeError(connectionContext2, e);
			throw e;
		}
	}

	private String propertyXml(String column, String datatype, String columnsize, String iskey, String isnullable)
	{
		// A blank size becomes Max, which only the binary and string cases use.
		String csize = ConfigUtil.isBlank(columnsize) ? "Max" : columnsize;
		// The Nullable attribute copies the given text in lowercase, so 'TRUE' is written as
		// 'true'.
		String nonull = isnullable.toLowerCase();
		String element;
		// Key columns are always written as non-nullable, whatever isnullable says.
		if (iskey.toLowerCase().equals("true")) nonull = "false"; //$NON-NLS-1$
		// Types are matched on this trimmed lowercase text, first rule wins. So 'int64' and 'long'
		// are tested before the 'int' prefix, and 'integer' or 'int32' fall to Edm.Int32. A name
		// like 'varbinary' is caught only by the binary suffix rule.
		String dTypesLC = (String) datatype.toLowerCase().trim();

		element = "\t<Property Name=\"" + column + "\" Type=\""; //$NON-NLS-1$ //$NON-NLS-2$

		// This exact 'date' test must come before the 'date' prefix rule. On version 4 'date'
		// gives Edm.Date while 'datetime' gives Edm.DateTimeOffset; below version 4 both give
		// Edm.DateTime.
		if (this.version >= 4.0 && dTypesLC.equals("date"))
			 element += "Edm.Date" + "\" Nullable=\"" + nonull + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		else if (dTypesLC.startsWith("date") || dTypesLC.startsWith("datetime"))  //$NON-NLS-1$ //$NON-NLS-2$
			 element += "Edm.DateTime" + (this.version >= 4.0 ? "Offset" : "") + "\" Nullable=\"" + nonull + "\""; //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		else if (dTypesLC.equals("time"))
			element += "Edm.Time" + (this.version >= 4.0 ? "OfDay" : "") + "\" Nullable=\"" + nonull + "\""; //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		else if (dTypesLC.startsWith("int64") || dTypesLC.startsWith("long")) //$NON-NLS-1$  //$NON-NLS-2$
			 element += "Edm.Int64" + "\" Nullable=\"" + nonull + "\"";  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		else if (dTypesLC.startsWith("int") || dTypesLC.startsWith("integer"))  //$NON-NLS-1$  //$NON-NLS-2$
			 element += "Edm.Int32" + "\" Nullable=\"" + nonull + "\""; //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		else if (dTypesLC.startsWith("double")) //$NON-NLS-1$
			element += "Edm.Double" + "\" Nullable=\"" + nonull + "\""; //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		else if (dTypesLC.startsWith("bool") || dTypesLC.startsWith("boolean")) //$NON-NLS-1$  //$NON-NLS-2$
			element += "Edm.Boolean" + "\" Nullable=\"" + nonull + "\"";  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		else if (dTypesLC.startsWith("decimal")) //$NON-NLS-1$
			element += "Edm.Decimal" + "\" Nullable=\"" + nonull + "\"";  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		else if (dTypesLC.endsWith("binary")) //$NON-NLS-1$
		{
			// Only the binary and string types carry MaxLength, and FixedLength is added only
			// below version 4.
			element += "Edm.Binary" + "\" Nullable=\"" + nonull + "\" MaxLength=\"" + csize + "\" "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (this.version < 4.0)
				element += "FixedLength=\"false\" "; //$NON-NLS-1$
		}
		else if (dTypesLC.endsWith("guid"))
			element += "Edm.Guid" + "\" Nullable=\"" + nonull + "\"";  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		else
		{
			// Any type that no rule above matches, such as 'varchar' or 'text', becomes
			// Edm.String.
			element += "Edm.String" + "\" Nullable=\"" + nonull + "\" MaxLength=\"" + csize  + "\" "; //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (this.version < 4.0)
				element += "FixedLength=\"false\" "; //$NON-NLS-1$
		}

		element += "/>\r\n"; //$NON-NLS-1$
		return element;
	}

	private void writeEntitySet(ConnectionContext2 c2, AttributeItem entry, boolean singleton) throws DriverException
	{
		// The column attributes are parallel vectors that share one index. odata:cname sets the
		// count, and the other five vectors are read at the same position.
		Vector cnames = entry.findVector("odata:cname", false); //$NON-NLS-1$
		String table = entry.getValue("odata:table"); //$NON-NLS-1$
		String ename = ""; //$NON-NLS-1$
		String ekeys = ""; //$NON-NLS-1$
		String props = ""; //$NON-NLS-1$
		String navpr = ""; //$NON-NLS-1$
		Vector relations = null;


		// Without column names nothing is written, not even the entity set element.
		if (cnames == null)
			return;

		// A singleton uses Type where an entity set uses EntityType, and both point at
		// container.table. For example, container S and table Orders give EntityType="S.Orders".
		this.entitySets += INDENT4 + "<" + (singleton ? "Singleton" : "EntitySet") + " Name=\"" + table + "\" " + (singleton ? "Type" : "EntityType") + "=\"" + this.containerName + "." + table + "\" />\r\n"; //$NON-NLS-1$

		for (int i = 0; i < cnames.size(); i++)
		{
			String cname = (String) ConfigUtil.escapeName((String) cnames.get(i));
			String iskey = (String)entry.findVector("odata:iskey", false).elementAt(i); //$NON-NLS-1$
			String isnullable = (String)entry.findVector("odata:isnullable", false).elementAt(i); //$NON-NLS-1$
			String cdatatype = (String)entry.findVector("odata:cdatatype", false).elementAt(i); //$NON-NLS-1$
			String csize = (String)entry.findVector("odata:csize", false).elementAt(i); //$NON-NLS-1$
			String relationships = (String)entry.findVector("odata:relationships", false).elementAt(i); //$NON-NLS-1$

			// Only key columns go into the Key block, in column order.
			if (iskey.toLowerCase().equals("true")) //$NON-NLS-1$
				ekeys += INDENT5 + "<PropertyRef Name=\"" + cname + "\" />\r\n"; //$NON-NLS-1$ //$NON-NLS-2$

			props += propertyXml(cname, cdatatype, csize, iskey, isnullable);

			if (!StringUtils.isEmpty(relationships))
			{
				// When a later column also has relationships, the previous column's relations
				// become associations before they are replaced. This way each column's list is
				// emitted once, and the last list is handled after the loop.
				if (relations != null && this.version < 4.0)
				{
					for (int k = 0; k < relations.size(); ++k)
						associations += associationXml((AssociationDef)relations.get(k), table, k);
				}
				// Navigation properties are built for every version, but associations are built
				// only below 4.0.
				relations = AssociationDef.parse(relationships);
				if (relations != null)
				{
					for (int j = 0; j < relations.size(); ++j)
						navpr += navigationPropertyXml((AssociationDef)relations.get(j), table, j);
				}
			}
		}
		// create navigation sections
		if(relations != null && this.version < 4.0)
		{
			// Emits the associations for the last column's relations, which the loop itself never
			// reaches.
			for (int i = 0; i < relations.size(); ++i)
				associations += associationXml((AssociationDef)relations.get(i), table, i);
		}

		// The Key block is written even when no column is a key, and is then left empty.
		ename += INDENT3 + "<EntityType Name=\"" + table + "\">\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
		ename += INDENT4 + "<Key>\r\n"; //$NON-NLS-1$
		ename += ekeys;
		ename += INDENT4 + "</Key>\r\n"; //$NON-NLS-1$
		ename += props;
		ename += navpr;
		ename += INDENT3 + "</EntityType>\r\n"; //$NON-NLS-1$

		this.body.append(ename);
		// Each entity type is flushed as soon as it has been appended.
		this.flushOutput(c2);
	}

	private String associationXml(AssociationDef rel, String table, int index)
	{
		// The name is container_table_relation_n with n counted from one. For example, container
		// S, table Orders and relation cust at index 0 give S_Orders_cust_1.
		String relName = this.containerName + "_" + table + "_" + rel.name + "_" + (index + 1); //$NON-NLS-1$ //$NON-NLS-2$
		String mult1 = "0..1"; //$NON-NLS-1$
		String mult2 = "*"; //$NON-NLS-1$

		// Multiplicity 0 swaps the ends, so the target side becomes many and this table becomes
		// 0..1. Any other value keeps the target at 0..1 and this table at many.
		if (rel != null && rel.multiplicity == 0)
		{
			mult1 = "*"; //$NON-NLS-1$
			mult2 = "0..1"; //$NON-NLS-1$
		}

		StringBuilder def = new StringBuilder("<Association Name=\"").append(relName).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
		def.append("<End Type=\"").append(this.containerName + "." + rel.target).append("\" Role=\"").append(rel.target + "_" + table).append("\" Multiplicity=\"").append(mult1).append("\" />"); //$NON-NLS-1$  //$NON-NLS-2$
		def.append("<End Type=\"").append(this.containerName + "." + table).append("\" Role=\"").append(table + "_" + rel.target).append("\" Multiplicity=\"").append(mult2).append("\" />"); //$NON-NLS-1$  //$NON-NLS-2$
		def.append("</Association>"); //$NON-NLS-1$

		// The set name orders its parts differently and leaves out the container. The example
		// above gives Orders_cust_Customer_1 for target Customer.
		String associationName = table + "_" + rel.name + "_" + rel.target + "_" + (index + 1); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder relSets = new StringBuilder(INDENT4).append("<AssociationSet Name=\"").append(associationName).append("\" Association=\"").append(this.containerName + "." + relName).append("\">\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		relSets.append(INDENT5).append("<End Role=\"").append(rel.target + "_" + table).append("\" EntitySet=\"").append(rel.target).append("\" />\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		relSets.append(INDENT5).append("<End Role=\"").append(table + "_" + rel.target).append("\" EntitySet=\"").append(table).append("\" />\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		relSets.append(INDENT4).append("</AssociationSet>\r\n"); //$NON-NLS-1$
		// The association set is added to the shared field as a side effect; only the association
		// itself is returned.
		this.associationSets += relSets.toString();

		return def.toString();
	}

	private String navigationPropertyXml(AssociationDef rel, String table, int index)
	{
		StringBuilder nav = new StringBuilder( "<NavigationProperty Name=\"").append(rel.name).append("\" "); //$NON-NLS-1$ //$NON-NLS-2$
		// Version 4 and above write a typed property, which is a Collection when multiplicity is
		// 0. Earlier versions refer to an association by name and roles instead.
		if (this.version >= 4.0)
		{
			String type = this.containerName + "." + rel.target; //$NON-NLS-1$
			if (rel.multiplicity == 0)
				type = "Collection(" + type + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			nav.append("Type=\"").append(type).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			// This must match the relName that associationXml builds for the same table, relation
			// and index, so that Relationship names an association that is actually produced.
			String relName = this.containerName + "_" + table  + "_" + rel.name + "_" + (index + 1);  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
			nav.append("Relationship=\"").append(this.containerName + "." + relName).append("\" ");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
			nav.append("ToRole=\"").append(rel.target + "_" + table).append("\" "); //$NON-NLS-1$ //$NON-NLS-2$
			nav.append("FromRole=\"").append(table + "_" + rel.target).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return nav.toString();
	}

	private void writeAction(ConnectionContext2 c2, AttributeItem params) throws DriverException
	{
		Vector pnames = params.findVector("odata:pname", false); //$NON-NLS-1$
		String action =  params.getValue("odata:action"); //$NON-NLS-1$

		// Without parameter names the action is skipped entirely.
		if (pnames == null)
			return;

		Vector outputs = new Vector();
		StringBuilder inputs = new StringBuilder();

		for (int i = 0; i < pnames.size(); i ++)
		{
			String name = (String)pnames.get(i);
			String req = (String)params.findVector("odata:prequired", false).elementAt(i); //$NON-NLS-1$
			String mode = (String)params.findVector("odata:pmode", false).elementAt(i); //$NON-NLS-1$

			// Mode is compared ignoring case. Parameters with any mode other than input or output
			// are dropped, and every input is typed Edm.String.
			if (mode.equalsIgnoreCase("input")) //$NON-NLS-1$
			{
				inputs.append(INDENT5 + "<Parameter Name=\"" + name + "\" Type=\"Edm.String\" "); //$NON-NLS-1$ //$NON-NLS-2$
				if (this.version < 4.0)
					inputs.append("Mode=\"In\" "); //$NON-NLS-1$
				// Only a required flag of true adds Nullable="false"; a null or any other flag
				// leaves the attribute out.
				if (req != null && req.equalsIgnoreCase("true")) //$NON-NLS-1$
					inputs.append("Nullable=\"false\" "); //$NON-NLS-1$
				inputs.append("/>\r\n"); //$NON-NLS-1$
			}
			else if (mode.equalsIgnoreCase("output")) //$NON-NLS-1$
				outputs.add(name);
		}
		// Add outputs as a complex type
		if (outputs.size() > 0)
		{
			// Outputs become a complex type named after the action plus Output, so GetData gives
			// GetDataOutput. All its properties are strings, and it is written straight to the
			// body.
			StringBuilder element = new StringBuilder(INDENT4 + "<ComplexType Name=\"" + action + "Output\">\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < outputs.size(); i ++)
				element.append(INDENT5 + "<Property Name=\"" + (String)outputs.get(i) + "\" Type=\"Edm.String\"/>\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			element.append(INDENT4 + "</ComplexType>\r\n"); //$NON-NLS-1$
			this.body.append(element.toString());
		}



		// Below version 4 the import element holds the parameters itself. From version 4 on, the
		// import only points at a separate unbound Action that is appended to the body.
		if (this.version < 4.0)
		{
			this.entitySets += INDENT4 + "<" + this.getOperationImportElement() + " Name=\"" + action + "\" ";  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
			if (outputs.size() > 0) 
				this.entitySets += "ReturnType=\"Collection(" + this.containerName + "." + action + "Output)\"";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			this.entitySets += ">\r\n"; //$NON-NLS-1$
			this.entitySets += INDENT5 + inputs.toString();
			this.entitySets += INDENT4 + "</" +this.getOperationImportElement() + ">\r\n";  //$NON-NLS-1$//$NON-NLS-2$
		}
		else
		{
			// The import refers to the action as container.action, for example S.GetData.
			this.entitySets += INDENT4 + "<" + this.getOperationImportElement() + " Name=\"" + action + "\" Action=\"" + this.containerName + "." + action + "\" />\r\n";  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$

			StringBuilder actionBody = new StringBuilder();
			actionBody.append(INDENT4 + "<Action Name=\"" + action + "\" IsBound=\"false\">\r\n"); //$NON-NLS-1$//$NON-NLS-2$
			actionBody.append(inputs.toString());
			if (outputs.size() > 0)
				actionBody.append(INDENT5 + "<ReturnType Type=\"Collection(" + this.containerName + "." + action + "Output)\" />\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			actionBody.append(INDENT4 + "</Action>\r\n"); //$NON-NLS-1$

			this.body.append(actionBody.toString());
		}
	}
}
