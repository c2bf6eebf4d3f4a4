/*
 * Streams results as an RSS 2.0 document. XML accumulates in a StringBuffer and is flushed to a
 * stream after every writeRows, writeFooter and writeError call. Whichever of those calls comes
 * first writes the channel header, once, so setOperation must run before then for the operation's
 * XML to appear. The prefixes table records the declared namespace prefixes, so that attributes
 * from the response context are declared only once; it is shared with the item builders.
 */
package AlvaTia;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class RssResponseWriter implements ResultHandler {
    private boolean headerWritten = false;
    /**
     * Channel-level attributes and values. When null, it is taken from the statement context's
     * output item on first use.
     */
    public AttributeItem responseContext = null;
    /**
     * Explicit target stream. When it is null, flushOutput falls back to the statement context's
     * stream.
     */
    public OutputStream output = null;
    private StringBuffer buffer = new StringBuffer();
    private RssOperation currentOp = null;
    private NamespaceDeclaration namespaces = new NamespaceDeclaration();
    /**
     * Maps each declared prefix to its xmlns declaration text; it is passed to formatAttributes
     * and RssItemBuilder.
     */
    private Hashtable prefixes = new Hashtable();

    /**
     * Emits list and sort hints for the item's entries named prefix:name whose prefix is also an
     * attribute of the item, and uses that attribute's value as ns. Example: entry "dc:date" with
     * attribute dc set gives a sort element whose label and element name are "date". Entries
     * without a colon or with an unknown prefix are skipped.
     */
    private void writeSortInfo(AttributeItem dateContext) {
        if (dateContext == null) {
            return;
        }

        buffer.append("<ls:treatAs>list</ls:treatAs>\n");
        buffer.append("<ls:listinfo>\n");
        Vector sortInfo = dateContext.findAll("*");

        for (int i = 0; i < sortInfo.size(); i++) {
            String s = (String) sortInfo.elementAt(i);
            int ind = s.indexOf(':');
            if (ind == -1) {
                continue;
            }

            String ns = s.substring(0, ind);
            String ns1 = dateContext.getAttribute(ns);


            if (ns1 == null) {
                continue;
            } else {
                String s1 = s.substring(ind + 1);
                buffer.append("<ls:sort ns=\"" + ns1 + "\" label=\"" + s1 + "\" RSBCXMLElement=\"" + s1 + "\"/>\n");
            }
        }
        buffer.append("</ls:listinfo>\n");
    }

    private void writeHeader(ConnectionContext2 statementContext, AttributeItem item) {

        headerWritten = true;

        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        buffer.append("<rss version=\"2.0\" ");

        buffer.append("xmlns:rsb=\"http://www.feedvendor.example/ns?FeedOps/v2/\" ");

        buffer.append("xmlns:ls=\"http://www.microsoft.com/schemas/rss/core/2005\" ");

        buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");


        prefixes.put("rsb", "xmlns:rsb=\"http://www.feedvendor.example/ns?FeedOps/v2/\"");

        buffer.append("xmlns:x=\"http://www.feedvendor.example/ns?FeedOps/v2/anonymous/\" ");
        prefixes.put("x", "xmlns:x=\"http://www.feedvendor.example/ns?FeedOps/v2/anonymous/\"");

        prefixes.put("ls", "xmlns:ls=\"http://www.microsoft.com/schemas/rss/core/2005");

        prefixes.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");

        // Adopts the statement's output item only when none is set, so values that writeError
        // placed there survive.
        if (statementContext != null && responseContext == null) {
            responseContext = statementContext.getOutputItem();
        }

        if (responseContext != null) {
            responseContext.trySetValue("rss:generator", ConfigUtil.escapeXml("FeedVendor - http://www.feedvendor.example"));
            HashMap ic = responseContext.getAttributes();
            Enumeration names = ConfigUtil.keys(ic);
            // Each attribute is run through namespaces. A declaration is appended only for a
            // prefix not yet in prefixes, which keeps the four fixed prefixes from being declared
            // twice.
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String value = (String) ic.get(name);
                namespaces.set(name, value);

                if (prefixes.get(name) == null) {
                    prefixes.put(name, namespaces.text);
                    buffer.append(" " + namespaces.text);
                }
            }
            
            buffer.append(ConfigUtil.formatAttributes(responseContext, prefixes, false));
        }

        if (item != null) {
            buffer.append(ConfigUtil.formatAttributes(item, prefixes, false));
        }

        buffer.append(">");
        buffer.append("<channel>\n");

        // An rss:treatas value decides the list hints: they are written only when it equals
        // "list", and the value is then cleared so it is not emitted among the channel elements.
        // Without the value, the hints are always attempted.
        if (responseContext != null
                && responseContext.findVector("rss:treatas", false) != null) {
            if (responseContext.getValueOrNull("rss:treatas", false).equals("list")) {
                writeSortInfo(item);
            }
            responseContext.setRawValue("rss:treatas", (String) null);
        } else {
            writeSortInfo(item);
        }


        if (currentOp != null) {
            buffer.append(currentOp.toXml());
        }


        // Channel elements come from the response context; without one, only a generator element
        // is written.
        if (responseContext != null) {
            RssItemBuilder xw = new RssItemBuilder(prefixes, true, responseContext);
            xw.formatOutput = false;
            buffer.append(xw.build());
        } else {
            buffer.append("<generator>" + ConfigUtil.escapeXml("FeedVendor - http://www.feedvendor.example") + "</generator>");
        }

    }

    @Override
    public void writeRows(ConnectionContext2 statementContext, AttributeItem item)
            throws DriverException {

        if (!headerWritten) {
            writeHeader(statementContext, item);
            headerWritten = true;
        }

        // Built with false, whereas the channel build in writeHeader passes true.
        RssItemBuilder xw = new RssItemBuilder(prefixes, false, item);
        if (statementContext != null && !statementContext.script.formatOutput) {
            xw.formatOutput = false;
        }

        buffer.append(xw.build());
        // Flushing on every call keeps the buffer down to one row's XML once the header is out.
        flushOutput(statementContext);
    }

    /**
     * Closes channel and rss. If nothing has been written yet, a header with an empty channel is
     * emitted first, so the document is still complete.
     */
    public void writeFooter(ConnectionContext2 rssStatementContext) throws DriverException {
        if (!headerWritten) {
            writeHeader(rssStatementContext, null);
            headerWritten = true;
        }

        buffer.append("</channel>\n");
        buffer.append("</rss>\n");

        flushOutput(rssStatementContext);
    }

    /**
     * Encodes the whole buffer and writes it to output, or else to the context's stream; with
     * neither stream the text is dropped. The buffer is reset after the write or when there is no
     * stream. Any failure is rethrown as a DriverException with code rsb:rss_repsonse.
     */
    private void flushOutput(ConnectionContext2 rssSC) throws DriverException {
        try {
            Object unused = null;
            OutputStream outputstream = output;
            byte bytes[] = StringCodec.encode(buffer.toString());
            if (outputstream == null
                    && rssSC != null && rssSC.outputStream != null) {
                outputstream = rssSC.outputStream;
            }

            if (outputstream != null) {
                outputstream.write(bytes);
                outputstream.flush();
            }
            buffer = new StringBuffer();
        } catch (Exception exception) {
            throw new DriverException("rsb:rss_repsonse", "Unable to write RSS to the response."
                    + "The write failed because of the following error."
                    + ErrorFormatter.describe(exception));
        }
    }

    public void writeError(ConnectionContext2 statementContext, DriverException exception)
            throws DriverException {
        // Concatenation turns a null message into "null" rather than failing.
        String s = "" + exception.getMessage();

        if (headerWritten == false) {
            ConnectionContext connectioncontext;
            boolean flag = false;
            connectioncontext = ContextRegistry.current();
            if (connectioncontext != null && flag) {
                try {
                    connectioncontext.getLogger().log(501, s);
                } catch (Exception exception1) {
                }
            }

            if (statementContext != null && responseContext == null) {
                responseContext = statementContext.getOutputItem();
            }

            // Before the header exists, the error replaces the channel's title and description.
            if (responseContext != null) {
                responseContext.putValue("rss:title", "Error: " + s);
                responseContext.putValue("rss:description", "Error Code: " + exception.getCode() + " -- Error Description: " + s);
            }
            writeHeader(statementContext, null);
            headerWritten = true;
        }
        // The code and the message follow whatever was already written, escaped for XML.
        buffer.append("<rsb:ecode>" + ConfigUtil.escapeXml(exception.getCode()) + "</rsb:ecode>");
        buffer.append("<rsb:emessage>" + ConfigUtil.escapeXml(s) + "</rsb:emessage>");
        flushOutput(statementContext);
    }

    /**
     * Picks the operation whose XML goes into the header: the top of the script's operation stack,
     * or else the operation named by the response context's _opname value. statementContext must
     * be non-null.
     */
    @Override
    public void setOperation(ConnectionContext2 statementContext)
            throws DriverException {

        if (responseContext == null) {
            responseContext = statementContext.getOutputItem();
        }

        if (statementContext.script.operationStack.size() > 0) {
            OperationFrame rssoperation = (OperationFrame) statementContext.script.operationStack.peek();
            if (rssoperation != null) {
                currentOp = rssoperation.getOperation();
            }
        } else {
            String s = responseContext.getValueOrNull("_opname", false);
            if (s != null) {
                currentOp = (RssOperation) statementContext.script.operations.get(s);
            }
        }
    }
}
