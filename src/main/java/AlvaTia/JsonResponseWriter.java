package AlvaTia;

import java.util.Vector;

/**
 * Writer that writes the response as JSON
 */
public class JsonResponseWriter extends ColumnRestriction
{
	private boolean excludeNonRss = false;
	private String separator = "";
	private Vector columnNames2;
	protected StringBuffer buffer = new StringBuffer();

	/**
	 * Write the values for the various columns
	 */
	private void writeColumns(AttributeItem item) throws DriverException
	{
		// Now write out the columns
		boolean first = true;
		if (restrictColumns)
		{
			columnNames2 = getColumnNames();
		}
		else
		{
			columnNames2 = item.collectNames(null, false);
		}

		for (int i = 0; i < columnNames2.size(); i++)
		{
			String column = (String) columnNames2.elementAt(i);

			AttributeName attribute = ConfigUtil.attributeNameOf(column);
			if (attribute == null)
			{
				continue;
			}

			if ((attribute.namespace != null) && attribute.namespace.equals("rss") && excludeNonRss)
			{
				continue; // skip
			}

			// Check the select, in case it wasn't applied by the caller
			if (selectMap.size() > 0)
			{
				if (!(selectMap.containsKey(attribute.name) || selectMap.containsKey("*")))
				{
					continue; // Ignore non-selected
				}
			}

			if (!first)
			{
				buffer.append(",");
			}

			first = false;

			buffer.append("\"" + escapeJson(StringUtils.joinName(getColumnName(attribute.name), column)) + "\":");
			
			Vector values2 = item.findVector(column, true);
			if (values2 == null)
			{
				buffer.append("null");
			}
			else if (values2.size() == 1)
			{
				buffer.append("\"");
				buffer.append(escapeJson((String)values2.elementAt(0)));
				buffer.append("\"");
			}
			else
			{
				buffer.append("[");
				for (int j = 0; j < values2.size(); j++)
				{
					if (j != 0)
					{
						buffer.append(",");
					}
					buffer.append("\"");
					buffer.append(escapeJson((String)values2.elementAt(j)));
					buffer.append("\"");
				}
				buffer.append("]");				
			}
		}
	}

	/**
	 * Write a record to the JSON output
	 */
	@Override
	public void writeRecord(ConnectionContext2 context, AttributeItem item)
			throws DriverException
	{

		buffer.append(separator + "{");

		writeColumns(item);

		buffer.append("}");
		separator = ",\n";
		flushOutput(context);
	}

	protected void flushOutput(ConnectionContext2 context) throws DriverException
	{
		try 
		{
			byte[] data = StringCodec.getBytes(buffer.toString());
			if (context.output != null)
			{
				context.output.write(data);
				context.output.flush();
			}
			buffer.setLength(0);
		}
		catch(Exception ex)
		{
            throw new DriverException("rsb:json_repsonse", "Unable to write JSON to the response." + 
                   "The write failed because of the following error." + ErrorFormatter.format(ex));
		}
	}
	
	protected String escapeJson(String value)
	{
		if ((value == null) || (value.length() <= 0))
		{
			return "";
		}
		char prev = 0;
		char b = 0;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) 
		{
			prev = b;
			b = value.charAt(i);
			switch (b) {
			case '"':
			case '\\':
				sb.append('\\').append(b);
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '/':
				if (prev == '<') 
				{
					sb.append('\\');
				}
				sb.append(b);
				break;
			default:
				if ((b < ' ') || ((b >= '\u0080') && (b < '\u00a0'))
						|| ((b >= '\u2000') && (b < '\u2100'))) 
				{
					String padding = "000"
							+ ConfigUtil.toHexString(StringCodec.toHex(b, 4));
					sb.append("\\u" + padding.substring(padding.length() - 4));
				}
				else 
				{
					sb.append(b);
				}
			}
		}
		return sb.toString();
	}

	@Override
	public void writeStart(ConnectionContext2 context) throws DriverException
	{
		boolean useJsonp = StringUtils.getBoolean(
				context.getSettings().getProperty("jsonp"), false);
		if (useJsonp)
		{
			super.writeStart(context);
		}
		else
		{
			super.writeStart(context);

			// Excluding non-rss?
			if (ConfigUtil.isOptionEnabled("ex_non_rss", context.properties))
			{
				excludeNonRss = true;
			}

			String fileName = "rssbus.json";
			String title = context.getSettings().getProperty("rss:title");
			if (title != null)
			{
				fileName = title + ".json";
			}

			if (context.getHeaders("_httpheaders") != null)
			{
				context.getHeaders("_httpheaders").setHeader(
						"Content-Disposition", "attachment; filename=" + fileName);
			}
			String jsonArrayName = context.getSettings().getProperty(
					"odata:jsonarrayname");
			if (StringUtils.isEmpty(jsonArrayName))
			{
				jsonArrayName = "items";
			}
			if (ConfigUtil.isOptionEnabled("addparen", context.properties))
			{
				buffer.append("{\""+ jsonArrayName +"\":[");
			}
			else
			{
				buffer.append("{\""+ jsonArrayName +"\":[");
			}
		}
	}
}
