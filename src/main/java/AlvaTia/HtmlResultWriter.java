/*
 * Streams result items to the response as an HTML table. The first writeItem call writes the HTML
 * head, opens the table and builds the header row, which fixes columnNames3, the column list every
 * later row uses. Each call appends one row and then flushes the buffered text as encoded bytes.
 * beginResponse sets the text/html content type and turns on rss filtering when the ex_non_rss
 * option is present.
 */
package AlvaTia;

import java.util.Vector;

public class HtmlResultWriter extends ColumnRestriction
{
	private boolean tableOpened = false;
	/**
	 * When set, attributes whose parsed prefix is rss are left out of the table.
	 */
	private boolean rssOnly = false;
	private boolean htmlHeadWritten = false;
	/**
	 * Null until the first item arrives; it then holds the header's names in order, and every row
	 * prints exactly these columns.
	 */
	private Vector columnNames3 = null;
	private Vector columns = null;
	/**
	 * Holds text that has not been flushed yet; a successful flush replaces it with an empty
	 * buffer.
	 */
	private StringBuffer output = new StringBuffer();

    public HtmlResultWriter()
    {
    }
    
    /**
     * The columns come from getColumnNames when restrictColumns is set, and otherwise from the
     * first item's own names, so later items cannot add columns. A name that does not parse is
     * skipped, as is an rss-prefixed name in rss-only mode. A name is kept when selectMap is
     * empty, contains the name, or contains "*"; each kept name is added to columnNames3 and gets
     * a header cell.
     */
    private String buildHeaderRow(AttributeItem item1)
        throws DriverException
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("<tr>");
        
        if(restrictColumns)
            columns = getColumnNames();
        else
        {
            columns = item1.collectNames((String)null, false);
        }
        for(int i = 0; i < columns.size(); i++)
        {
            String s = (String)columns.elementAt(i);
            AttributeName att = ConfigUtil.parseAttributeName(s);
            if(att == null)
                continue;
            if(att.prefix != null && att.prefix.equals("rss") && rssOnly)
                continue;
            if(selectMap.size() <= 0 || selectMap.containsKey(att.name) || selectMap.containsKey("*"))
            {
                columnNames3.add(s);
                appendHeaderCell(stringbuilder, att);
            }
        }

        stringbuilder.append("</tr>\n");
        return stringbuilder.toString();
    }
    
    private void appendHeaderCell(StringBuilder stringbuilder, AttributeName att)
    {
        String s1 = att.name;
        // Unless restricted, the heading is getColumnName's result for the attribute, falling back
        // to the raw name when that result is empty.
        if(!restricted)
            s1 = TextUtil.defaultIfEmpty(getColumnName(att.name), s1);
        stringbuilder.append("<th>").append(TextUtil.escapeHtml(s1)).append("</th>");
    }

    private String buildRowValues(AttributeItem item) throws DriverException
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("<tr>");
        // With no header built yet, a row has no cells.
        for(int i = 0; columnNames3 != null && i < columnNames3.size(); i++)
        {
            String s = formatCell(item, (String)columnNames3.elementAt(i));
            stringbuilder.append("<td>").append(TextUtil.escapeHtml(s)).append("</td>");
        }

        stringbuilder.append("</tr>\n");
        return stringbuilder.toString();
    }

    /**
     * The item's values for the column are joined; a declared column type converts the text only
     * when both the type and the text are non-empty.
     */
    private String formatCell(AttributeItem item, String colName)
        throws DriverException
    {
        String s3 = getColumnType(colName);
        String s = "";
        Vector vector = item.findVector(colName, true);
        String s1 = joinValues(vector);
        if(ConfigUtil.isEmpty(s3) || ConfigUtil.isEmpty(s1))
            s = s1;
        else
            s = convertValue(s1, s3);
        return s;
    }

    private void writeHtmlHead(ConnectionContext2 context1)
    {
        Object o = null;
        output.append("<html>\n");
        output.append("<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />");
        boolean flag1 = true;
        
        if(context1 != null)
        {
            AttributeItem profile = context1.getItem("_profile");
            if(profile != null)
            {
                // A profile with a non-null normalized htmlcsssheet value gets a stylesheet link.
                // When the value is missing or reading it throws, flag1 stays true and the inline
                // style is written instead.
                try
                {
                    String s2 = "htmlcsssheet";
                    String s = profile.getValue(s2);
                    s = ConfigUtil.normalizeValue(s);
                    if(s != null)
                    {
                        flag1 = false;
                        output.append("<link href=\"" + s + "\" rel=\"stylesheet\" type=\"text/css\"></link>");                        
                    }
                }
                catch(Exception exception)
                {
                }
            }
        }
        if(flag1)
            output.append("<style>table, td, th { font-family:verdana, arial; font-size:.85em; padding: 3; border:1px solid gainsboro; border-collapse: collapse} </style>\n");
        output.append("</head>\n");
        output.append("<body>\n");
    }

    @Override
    public void writeItem(ConnectionContext2 context1, AttributeItem item1) throws DriverException
    {
        // The head, the table start and the header are each written once, on the first item; every
        // call then adds one row and flushes.
        if(!htmlHeadWritten)
        {
            writeHtmlHead(context1);
            htmlHeadWritten = true;
        }
        if(!tableOpened)
        {
            output.append("<table>");
            tableOpened = true;
        }
        if(columnNames3 == null)
        {
            columnNames3 = new Vector();
            output.append(buildHeaderRow(item1));
        }
        
        output.append(buildRowValues(item1));
        flushOutput(context1);
    }

    /**
     * The text is written only when a response stream exists, but the buffer is reset either way.
     * If the write throws, the reset is skipped and the text stays buffered.
     */
    protected void flushOutput(ConnectionContext2 context1) throws DriverException
    {
        try
        {
            byte abyte0[] = StringCodec.encode(output.toString());
            
            if(context1.responseStream != null)
            {
                context1.responseStream.write(abyte0);
                context1.responseStream.flush();
            }
            output = new StringBuffer();
        }
        catch(Exception exception)
        {
            throw new DriverException("rsb:html_repsonse", "Unable to write HTML to the response.The write failed because of the following error." + ErrorFormatter.describe(exception));
        }
    }

    /**
     * A null or empty vector gives "". A single value is normalized. Several values are each
     * escaped with ',' as the special character and '/' as the escape character, then joined with
     * commas, and are not normalized.
     */
    private String joinValues(Vector vector)
    {
        String s2 = "";
        if(vector != null)
        {
            if(vector.size() == 1)
            {
                s2 = ConfigUtil.normalizeValue((String)vector.elementAt(0));
            } else
            {
                for(int i = 0; i < vector.size(); i++)
                {
                    if(i != 0)
                        s2 = s2 + ',';
                    
                    String s1 = (String)vector.elementAt(i);
                    char ac[] = new char[1];
                    ac[0] = ',';
                    char c = '/';
                    s1 = ConfigUtil.escape(s1, ac, c);                    
                    s2 = s2 + s1;
                }

            }
        }
        return s2;
    }

    @Override
    public void beginResponse(ConnectionContext2 context) throws DriverException
    {
        super.beginResponse(context);
        
        // The Content-Type header is set only when the context has an _httpheaders map.
        if(context.getMap("_httpheaders") != null)
            context.getMap("_httpheaders").put("Content-Type", "text/html");
        
        if(ConfigUtil.hasOption("ex_non_rss", context.flags))
            rssOnly = true;
    }

}
