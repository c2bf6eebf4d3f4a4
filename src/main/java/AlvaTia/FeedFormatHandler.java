/*
 * Takes result items one at a time. On the first item it prepares the feed operation named in the
 * request and, when no downstream listener was given, picks and starts a response formatter. Each
 * item may then be filtered and is passed to the downstream listener, or else written by the
 * formatter; the listener wins when both could apply. initialized, formatter and formatError
 * persist across calls, so setup runs only once per handler. A format that cannot be resolved
 * falls back to rss, and the recorded error is thrown after that formatter has begun.
 */
package AlvaTia;

import java.util.Vector;

public class FeedFormatHandler implements Visitable
{
    /**
     * When this is non-null no formatter is chosen, and every item goes here instead.
     */
    private ItemListener downstream = null;
    private boolean initialized = false;
    /**
     * Set by selectFormatter when a named custom formatter cannot be created; thrown once, at the
     * end of setup.
     */
    private DriverException formatError = null;

    // writes to the response output stream
    private ResponseFormatter formatter = null;

    private Vector collected = null;

    private FeedOperation operation = null;

    public FeedFormatHandler(ItemListener listener)
    {
        downstream = listener;
    }

    @Override
    public void accept(ConnectionContext2 context, AttributeItem item) throws DriverException
    {
        if (!initialized)
        {
            // A formatter is picked only when there is no downstream listener.
            if (downstream == null)
                selectFormatter(context);
            AttributeItem reqItem = context.getRequestItem();
            // The request's _opname value names an entry in the settings' operations, which is
            // cast to FeedOperation and prepared with the request item.
            String opName = reqItem.getValueOrNull("_opname", false);
            if (opName != null)
                operation = (FeedOperation) context.settings.operations.get(opName);
            if (operation != null)
                operation.prepare(reqItem);

            // The flag is set before formatError is thrown, so the error surfaces only on the
            // first call; later items are written by the rss fallback.
            initialized = true;
            if (formatter != null)
            {
                // begin runs before the error is thrown, so the rss output has already started
                // when the error is reported.
                formatter.begin(context);
            }
            if (formatError != null)
                throw formatError;
        }

        AttributeItem deepCopy = null;
        // The copy is taken before applyFilter runs, so the listener gets that earlier copy while
        // the formatter writes the filtered item.
        if (context.settings.filterItems)
        {
            deepCopy = AttributeItem.copyShallow(item, false);
            item.applyFilter("*");
        }

        if (collected != null)
        {
            if (deepCopy == null)
            {
                AttributeItem copy = new AttributeItem();
                if (item.isHashBased())
                    copy.setVectorBased(true);
                copy.mergeFrom(item, false);

                ItemWrapper bundle = new ItemWrapper(copy);

                collected.add(bundle);
            }
            else
            {
                collected.add(deepCopy);
            }
        }

        // publish to a downstream listener
        if (downstream != null)
        {
            // The listener receives a wrapper around either the copy or the original item.
            ItemWrapper bundle = null;
            if (deepCopy == null)
                bundle = new ItemWrapper(item);
            else
                bundle = new ItemWrapper(deepCopy);

            downstream.onItem(bundle);
        }
        else if (formatter != null) // write directly to the output stream
        {
            // rss/csv/html/atom/json/etc
            formatter.write(context, item);
        }
    }

    private void selectFormatter(ConnectionContext2 context) throws DriverException
    {
        // No formatter is chosen when one already exists or the context has no output stream; with
        // no listener either, accept then writes nothing.
        if (formatter == null && context.output != null)
        {
            // check to see if a format has already been set
            String format = context.settings.format;

            // The skip formats return before the rss default and before ConfigUtil.configure, so
            // the formatter stays null and items are not written.
            if (format != null && (format.equals("odata_skip") || format.equals("rest_skip")))
                return;

            // A null or empty format skips the lookup and gets the rss default below.
            if (format != null && !format.equals(""))
            {
                if (format.equals("html"))
                    formatter = new HtmlResultWriter();
                else if (format.equals("json"))
                    formatter = new JsonResponseWriter();
                else if (format.equals("jsonp"))
                    formatter = new JsonpResponseWriter();
                else if (format.equals("atom"))
                    formatter = new AtomResponseWriter();
                else if (format.equals("rss"))
                    formatter = new RssResponseWriter();
                else if (format.equals("iqy"))
                    formatter = new NoOpListener();
                else if (format.equals("infoxml"))
                    formatter = new NoOpListener();
                else if (format.equals("info-j"))
                    formatter = new NoOpListener();
                else if (format.equals("raw_response_bytes"))
                    formatter = new NoOpListener();
                else if (format.equals("console"))
                    formatter = new ResultFormatter();
                else if (format.equals("dsmetadata"))
                    formatter = new EdmxMetadataWriter();
                else if (format.equals("wsdl"))
                    formatter = new NoOpListener();
                else if (format.equals("googlegadgetinfo"))
                    formatter = new NoOpListener();
                else if (format.equals("csv") || format.equals("tsv"))
                    formatter = new DelimitedResponseWriter();
                else if (format.equals("soap"))
                    formatter = new ODataRequestBuilder();
                else if (format.equals("odata"))
                    formatter = new ODataResponseWriter();
                else if (format.equals("odata_json"))
                    formatter = new ODataJsonResponseWriter();
                else if (format.equals("dsdefault"))
                    formatter = new DsDefaultResponseWriter();
                else if (format.equals("dsdefault_json"))
                    formatter = new DsDefaultJsonResponseWriter();
                else if (format.equals("odata_action"))
                    formatter = new ODataActionResponseWriter();
                else if (format.equals("odata_action_json"))
                    formatter = new ODataActionJsonResponseWriter();
                else if (format.equals("phone"))
                    formatter = new PhoneResponseWriter();
                else if (format.equals("phoneinfo") || format.equals("null"))
                    formatter = new NoOpListener();
                else if (format.equals("sharepoint"))
                    formatter = new SharePointResponseWriter();
                else if (format.equals("swagger"))
                    formatter = new SwaggerResponseWriter();
                else if (format.equals("oas"))
                    formatter = new OpenApiResponseWriter();
                else
                {
                    // first try to create the named feed formatter; if it
                    // cannot be created, record the error and fall back to rss.
                    FeedFormatter feedFormatter = null;
                    // Any exception from createFeedFormatter is discarded and treated the same as
                    // a null result.
                    try
                    {
                        feedFormatter = context.createFeedFormatter(format);
                    }
                    catch (Exception ignore)
                    {
                    }
                    if (feedFormatter != null)
                    {
                        formatter = new ResponseWriter(feedFormatter);
                    }
                    else
                    {
                        // The formatter stays null here, so the rss default below is used to
                        // report this error.
                        formatError = new DriverException("format", "Feed formatter " + format + " could not be found. Using rss to report error.");
                    }
                }
            }

            // Default to RssResponseWriter
            if (formatter == null)
            {
                formatter = new RssResponseWriter();
                // The format setting is overwritten so the rest of the request sees rss as the
                // format in use.
                context.settings.format = "rss";
            }

            // Runs only after a formatter has been chosen, and not for the skip formats or when
            // there is no output stream.
            ConfigUtil.configure(context);
        }
    }
}
