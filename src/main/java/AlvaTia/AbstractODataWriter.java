/*
 * Base class for the writers that turn results into OData responses. startResults runs first: it
 * settles the protocol version from a configured default and the request's version headers, picks
 * the date-time pattern, sets response headers, and finds the current operation. Output text
 * builds up in the shared body buffer, and flush encodes it as UTF-8, writes it out and clears it.
 * The numeric version decides the namespace URIs, the import element name, the error layout and
 * how dates are written. handleError raises the HTTP status if it is still below 400, then
 * writeError renders a JSON or XML error body and flushes it.
 */
package AlvaTia;

import java.io.OutputStream;

abstract class AbstractODataWriter implements ResultHandler
{
	/**
	 * OData type names with the Edm prefix; the block below holds the same type names without the
	 * prefix.
	 */
	protected static String EDM_STRING				= "Edm.String";
	protected static String EDM_DATE_TIME			= "Edm.DateTime";
	protected static String EDM_INT32				= "Edm.Int32";
	protected static String EDM_BOOLEAN				= "Edm.Boolean";
	protected static String EDM_DOUBLE				= "Edm.Double";
	protected static String EDM_DECIMAL				= "Edm.Decimal";
	protected static String EDM_BINARY				= "Edm.Binary";
	protected static String EDM_GUID				= "Edm.Guid";
	
	protected static String STRING_TYPE				= "String";
	protected static String DATE_TIME_OFFSET_TYPE	= "DateTimeOffset";
	protected static String DATE_TYPE				= "Date";
	protected static String INT32_TYPE				= "Int32";
	protected static String BOOLEAN_TYPE			= "Boolean";
	protected static String DOUBLE_TYPE				= "Double";
	protected static String DECIMAL_TYPE			= "Decimal";
	protected static String BINARY_TYPE				= "Binary";
	protected static String GUID_TYPE				= "Guid";
	
	/**
	 * Indentation units built by concatenation: INDENT2 to INDENT5 come to 4, 6, 8 and 10 spaces.
	 */
	protected static String INDENT					= "  ";
	protected static String INDENT2					= INDENT  + INDENT;
	protected static String INDENT3					= INDENT2 + INDENT;
	protected static String INDENT4					= INDENT3 + INDENT;
	protected static String INDENT5					= INDENT4 + INDENT;
	
	/**
	 * Destination for flush; when it is null, flush writes to the context's output stream instead.
	 */
	public OutputStream output = null;
	
	/**
	 * Negotiated protocol version, replaced by negotiateVersion; a value of 3 or less selects the
	 * older namespaces and error layout.
	 */
	protected double version = 4;
	/**
	 * Version string derived from version by negotiateVersion ("1.0" to "4.0"); it stays empty
	 * until then.
	 */
	protected String dataServiceVersion = "";
	/**
	 * Pending response text; flush writes it and then resets its length to zero.
	 */
	protected StringBuffer body = new StringBuffer();
	protected boolean formatted = false;
	/**
	 * When set, the default error status is 500 instead of 400.
	 */
	protected boolean useServerErrorStatus = false;
	
	protected String containerName = "AcmeDB";
	protected String title = "";
	protected OperationInfo operation = null;
	
	/**
	 * Date pattern used for date values at version 3 and above; the odata:datetimeformat attribute
	 * can replace it, and it is echoed in the X-DateTime-Format header.
	 */
	private String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.ffffzzz";
	
	@Override
	public void startResults(ConnectionContext2 ctx) throws DriverException
	{
		// This must run before the headers are set, because the version header below reads
		// dataServiceVersion.
		negotiateVersion(ctx);

		AttributeItem attrs = ctx.getAttributes();

		if (!StringUtils.isNullOrEmpty(attrs.getValueOrNull("odata:datetimeformat", true)))
			dateTimeFormat = attrs.getValueOrNull("odata:datetimeformat", true);

		// Headers are set only when the context carries a "_httpheaders" item; X-Powered-By is
		// also gated by option 7.
		if (ctx.getItem("_httpheaders") != null) {
			if (ctx.isOptionSet(7)) {
				if (StringUtils.toBoolean(attrs.getValueOrNull("odata:isfreelicense", true), true)){
					ctx.getItem("_httpheaders").set("X-Powered-By", "Acme DataHub - Free License");	
				} else {
					String appName = attrs.getValueOrNull("odata:appname", true);
					if (StringUtils.equalsIgnoreCase("AcmeDataHub",appName)){
						ctx.getItem("_httpheaders").set("X-Powered-By", "Acme DataHub");	
					} else {
						ctx.getItem("_httpheaders").set("X-Powered-By", appName);
					}		
				}	
			}
			ctx.getItem("_httpheaders").set("Content-Type", getContentType(ctx));
			ctx.getItem("_httpheaders").set("X-DateTime-Format", dateTimeFormat); 
			// Version 4.0, or an empty value, goes out as OData-Version and older versions as
			// DataServiceVersion, each with a trailing semicolon, e.g. "3.0;".
			if (StringUtils.isNullOrEmpty(dataServiceVersion) || dataServiceVersion.equals("4.0")) {
				ctx.getItem("_httpheaders").set("OData-Version", dataServiceVersion + ";");
			} else {
				ctx.getItem("_httpheaders").set("DataServiceVersion", dataServiceVersion + ";");
			}
		}
		
		this.title = attrs.getValue("odata:title");
		this.containerName = attrs.getValue("odata:container");
		
		// An operation frame on the session stack takes precedence; otherwise the operation is
		// looked up by the _opname attribute, and operation stays null if neither is present.
		if (ctx.session.operationStack.size() > 0)
		{
			OperationFrame op = (OperationFrame)ctx.session.operationStack.peek();

			if (op != null)
				this.operation = op.getOperation();
		}
		else
		{
			String opName = attrs.getValueOrNull("_opname", false);
			
			if (opName != null)
				this.operation = (OperationInfo)ctx.session.operations.get(opName);
		}
	}

	/**
	 * Only a status below 400 is replaced, so an error status that is already set is kept. The new
	 * status comes from the error:statusCode attribute, falling back to 500 or 400. Any exception
	 * while updating the status is swallowed so the error body is still written.
	 */
	public void handleError(ConnectionContext2 ctx, DriverException error) throws DriverException
	{
		ConnectionContext conn = RequestScope.current();

		if (conn != null)
		{
			try
			{
				if (conn.getResponse().getStatusCode() < 400)
				{
					int defaultStatusCode = useServerErrorStatus ? 500 : 400;
					String statusCodeStr = ctx.getAttributes().getValue("error:statusCode");
					int statusCode = StringUtils.parseInt(statusCodeStr, defaultStatusCode);

					conn.getResponse().setStatusCode(statusCode);
				}
			}
			catch (Exception e){}
		}
		
		writeError(ctx, error);
	}
	
	/**
	 * Returning true switches the content type and the error format to JSON; here the default is
	 * Atom/XML.
	 */
	protected boolean isJson()
	{
		return false;
	}
	
	protected String getContentType(ConnectionContext2 ctx) throws DriverException
	{
		if (isJson())
			return "application/json;charset=utf-8";
		else
			return "application/atom+xml;charset=utf-8";
	}
	
	/**
	 * This getter and the next three choose the pre-4 value when version is 3 or less and the 4.0
	 * value otherwise, so a version of 3.5 gets the 4.0 value.
	 */
	protected String getMetadataNamespace()
	{
		if (version <= 3) {
			return "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
		} else {
			return "http://docs.oasis-open.org/odata/ns/metadata";
		}
	}
	
	protected String getDataNamespace()
	{
		if (version <= 3) {
			return "http://schemas.microsoft.com/ado/2007/08/dataservices";
		} else {
			return "http://docs.oasis-open.org/odata/ns/data";
		}
	}
	
	protected String getSchemeNamespace()
	{
		if (version <= 3) {
			return "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme";
		} else {
			return "http://docs.oasis-open.org/odata/ns/scheme";
		}
	}
	
	protected String getImportElementName()
	{
		if (version <= 3) {
			return "FunctionImport";
		} else {
			return "ActionImport";
		}
	}
	
	protected String getDateTimeFormat()
	{
		return dateTimeFormat;
	}
	
	/**
	 * this.output takes precedence over ctx.outputStream. If neither is set, nothing is written
	 * but body is still cleared. Any failure is wrapped in a DriverException with code
	 * rsb:ds_response, and in that case body is left uncleared.
	 */
	protected void flush(ConnectionContext2 ctx) throws DriverException
	{
		try  
		{
			OutputStream output = this.output;
			byte[] data = StringCodec.toUtf8Bytes(body.toString());

			if (output == null && ctx.outputStream != null)
				output = ctx.outputStream;

			if (output != null)
			{
				if (data != null && data.length > 0)
					output.write(data);

				output.flush();
			}

			body.setLength(0);
		}
		catch(Exception e) 
		{ 
			throw new DriverException("rsb:ds_response", ((String)("Unable to write an ATOM feed to the response stream.The write failed because of the following error." + ErrorFormatter.describe(e))));

		}
	}
	
	/**
	 * JSON output uses the "odata.error" key when version equals 3.0 exactly and "error"
	 * otherwise. From version 4 the message is a plain string, e.g. {"error": {"code": "...",
	 * "message": "..."}}; below 4 it is an object holding lang and value. XML output adds xml:lang
	 * only for version 3 or less. Both forms are flushed at once.
	 */
	protected void writeError(ConnectionContext2 ctx, DriverException exception) throws DriverException
	{
		try
		{
			if (this.isJson())
			{
				String errorCode = exception.getCode();
		        String errorMessage = exception.getMessage();
								
		        body.append("{\r\n");
				
		        if (version == 3.0)
					body.append("\"odata.error\": {\r\n");
		        else
		        	body.append("\"error\": {\r\n");
		        
				writeStringProperty("code", errorCode);
		        writeSeparator();

		        if (version >= 4.0) {
		        	writeStringProperty("message", errorMessage);
		        	
		        } else {
		        	
			        body.append("\"message\": {\r\n");
			        
					writeStringProperty("lang", "en-US");
					writeSeparator();
					writeStringProperty("value", errorMessage);
					
			        body.append("\r\n}");
		        }
				
				body.append("\r\n}");
				body.append("\r\n}");
			}
			else
			{
				// The content type is switched to plain XML unless ClientInfo.check(0) passes, and
				// only when response headers exist.
				if (!ClientInfo.check(0) && ctx.getItem("_httpheaders") != null)
					ctx.getItem("_httpheaders").set("Content-Type", "application/xml");
				
				body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
				body.append("<error xmlns=\"" + getMetadataNamespace() +"\">\r\n");
		        body.append("<code>")
		        	.append(ConfigUtil.xmlEncode(exception.getCode()))
		        	.append("</code>\r\n");
		        body.append("<message");
		        
		        if (version <= 3.0) 
		        	body.append(" xml:lang=\"en-US\"");
		        	
		        body.append(">")
		        	.append(ConfigUtil.xmlEncode(exception.getMessage()))
		        	.append("</message>\r\n");
		        body.append("</error>");
			}

			flush(ctx);
	    }
		catch(Exception e)
		{
			// DriverExceptions, including those raised by flush, pass through unchanged; any other
			// exception is wrapped.
			if (e instanceof DriverException)
				throw (DriverException)e;
			throw new DriverException("rsb:ds_response", ErrorFormatter.describe(e));
		}
	}
	
	protected void appendSeparator(StringBuffer sb)
	{
		sb.append(", ");
	}
	
	protected void writeSeparator()
	{
		appendSeparator(this.body);
	}
	
	protected void writeStringProperty(String name, String value) throws DriverException
	{
		writeProperty(name, "string", value);
	}
	
	protected void writeProperty(String name, String type, String value) throws DriverException
	{
		writePropertyTo(name, type, value, body);
	}
	
	/**
	 * Writes one JSON pair, "name": value; a null name writes nothing at all. A null or empty type
	 * counts as "string", and the type is compared in lower case. An empty value becomes null for
	 * every type except string, so an int property with value "" writes null. Integers are written
	 * raw, booleans are parsed with false as the fallback, and decimal and double values are
	 * escaped but not quoted. Binary values are quoted without escaping, and any other type is
	 * quoted and escaped.
	 */
	protected void writePropertyTo(String name, String type, String value, StringBuffer b) throws DriverException
	{
		if (ConfigUtil.isNullOrEmpty(type)) 
			type = "string";

		String t = StringUtils.toLowerCase(type);
		
		if (name != null)
		{
			b.append("\"").append(name).append("\": ");		
			
			if ("".equals(value) && !t.equals("string"))
				value = null;
			
			if (value == null)
			{
				b.append("null");
			}
			else if (t.equals("datetime") || t.equals("date"))
	        {
				b.append("\"").append(formatDateValue(value, t, version, getDateTimeFormat())).append("\"");
	        }
	        else if (t.equals("int") || t.equals("int16") || t.equals("int32") || t.equals("int64") || t.equals("integer") || t.equals("long"))
	        {
	            b.append(value);
	        }
	        else if (t.equals("bool") || t.equals("boolean"))
	        {
	            b.append(StringUtils.parseBool(value, false) ? "true" : "false");
	        }
	        else if (t.equals("decimal") || t.equals("double"))
	        {
	        	JsonUtil.escapeTo(value, b);
	        }
	        else if (t.equals("binary") || t.equals("base64binary") || t.equals("hexbinary"))
	        {
	            b.append("\"").append(value).append("\"");
	        }
	        else
	        {
	        	b.append("\"");
	        	JsonUtil.escapeTo(value, b);
	        	b.append("\"");
	        }
		}
	}
	
	/**
	 * The version starts from odata:defaultversion, or 4.0 if that value cannot be parsed, and
	 * otherwise keeps its current value. After that, only the first non-empty header in the order
	 * OData-MaxVersion, MaxDataServiceVersion, OData-Version, DataServiceVersion overrides it, and
	 * an unparsable header keeps the previous version. The thresholds then map the number to a
	 * string, e.g. 3.5 to "3.0" and 0.5 to "1.0".
	 */
	public void negotiateVersion(ConnectionContext2 ctx) throws DriverException
	{
		AttributeItem headers = ctx.getItem("_httpheaders");
		
		if (!StringUtils.isNullOrEmpty(ctx.getAttributes().getValueOrNull("odata:defaultversion", true)))
			version = parseVersionHeader(ctx.getAttributes().getValueOrNull("odata:defaultversion", true), 4.0);
		
		if (headers != null) 
		{
			if (!StringUtils.isNullOrEmpty(headers.getValue("OData-MaxVersion"))) {
				version = parseVersionHeader(headers.getValue("OData-MaxVersion"), version);	
			} else if (!StringUtils.isNullOrEmpty(headers.getValue("MaxDataServiceVersion"))) {
				version = parseVersionHeader(headers.getValue("MaxDataServiceVersion"), version);
			} else if (!StringUtils.isNullOrEmpty(headers.getValue("OData-Version"))) {
				version = parseVersionHeader(headers.getValue("OData-Version"), version);	
			} else if (!StringUtils.isNullOrEmpty(headers.getValue("DataServiceVersion"))) {
				version = parseVersionHeader(headers.getValue("DataServiceVersion"), version);
			}
		}
		
		if (version >= 4)
			dataServiceVersion = "4.0";
		else if (version >= 3)
			dataServiceVersion = "3.0";
		else if (version >= 2)
			dataServiceVersion = "2.0";
		else
			dataServiceVersion = "1.0";
	}
	
	/**
	 * True when any requested column is named "*"; a null operation gives false.
	 */
	public static boolean isWildcardSelect(OperationInfo op)
	{
		if (op == null)
		{
			return false;
		}
		else
		{
			for (int i = 0; i < op.columns.size(); i++)
			{
				ColumnSpec col = ((ColumnSpec)op.columns.get(i));
				
				if (col.name.equals("*"))
					return true;
			}
			
			return false;
		}
	}
	
	/**
	 * At version 2 or below, the result is the Unix milliseconds in the escaped form \/Date(ms)\/.
	 * A date at the Unix epoch has exactly 621355968000000000 ticks and gives 0, and one second
	 * later adds 10,000,000 ticks, giving 1000. If parsing fails, the result is \/Date(0)\/. At
	 * version 3 and above, the value is reformatted; a version 4 "date" uses yyyy-MM-dd, and a
	 * parse failure returns the input unchanged. Versions between 2 and 3, such as 2.5, return the
	 * value as given.
	 */
	public static String formatDateValue(String value, String type, double version, String dateTimeFormat)
	{
		if (version <= 2) 
		{
            long time = 0;
            
            try
            {
            	// .NET ticks since 0001-01-01 converted to Unix milliseconds
            	time = (DateValue.parse(value).getTicks() - 621355968000000000L) / 10000;
            }
            catch(Exception e) { }
            
            return "\\/Date(" + time + ")\\/";
        }
        else if (version >= 3) 
        {
        	try
        	{
        		return DateValue.parse(value).format(version >= 4 && type.equals("date") ? "yyyy-MM-dd" : dateTimeFormat);
        	}
        	catch(Exception e){ return value;}
        	
        }
        
        return value;
	}
	
	/**
	 * All the "x.0;NetFx" forms map to 3.0, so "1.0;NetFx" gives 3.0. A version with a trailing
	 * semicolon, such as "2.0;", is matched literally. Anything else, including "4.0" without the
	 * semicolon, is parsed as a culture-invariant double, falling back to defaultVersion.
	 */
	private double parseVersionHeader(String versions, double defaultVersion) throws DriverException
	{
		if ("1.0;NetFx".equals(versions) || "2.0;NetFx".equals(versions) || "3.0;NetFx".equals(versions))
			return 3.0;
		else if ("4.0;".equals(versions))
			return 4.0;
		else if ("3.0;".equals(versions))
			return 3.0;
		else if ("2.0;".equals(versions))
			return 2.0;
		else
			return StringUtils.parseDouble(versions, defaultVersion, StringUtils.INVARIANT_FORMAT);
	}
}
