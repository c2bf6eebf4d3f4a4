/*
 * Fetches a remote feed over HTTP and passes each response line to a FeedResponseParser bound to
 * the current context. validateItem looks up the feed definition for the URL and sends the
 * context's input as an encoded body when that definition asks for POST or PUT. It then reads the
 * whole response, and an error the parser recorded becomes a DriverException. connection and
 * responseHandler are overwritten on every call.
 */
package AlvaTia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpFeedCaller implements ItemHandler {
    private String pathSuffix = "";
    private FeedResponseParser responseHandler = null;
    private String baseUrl = "";
    private URLConnection connection = null;

    public HttpFeedCaller(String baseUrl2) {
        this.baseUrl = baseUrl2;
    }

    private void writeRequestBody(AttributeItem item) throws Exception {
        // Output must be enabled before getOutputStream is called, and closing the writer sends
        // the body before the response is read.
        this.connection.setDoOutput(true);
        OutputStreamWriter out = new OutputStreamWriter(this.connection.getOutputStream());
        out.write(ConfigUtil.encode(item));
        out.close();
    }

    @Override
    public void validateItem(ConnectionContext2 context, boolean forDesign) throws DriverException {
        String url = this.baseUrl + this.pathSuffix;
        try {
            FeedDefinition feedDefinition = (FeedDefinition) context.feedDefinitions.get(ConfigUtil.feedKey(url));
            this.connection = new URL(url).openConnection();
            this.responseHandler = new FeedResponseParser(context);
            AttributeItem root = context.getInput();
            // A body is written only when a definition exists and its method is POST or PUT. With
            // GET or no definition, the connection keeps its default method and sends no body.
            if (!(feedDefinition == null || feedDefinition.httpMethod == null || !("POST".equals(feedDefinition.httpMethod) || "PUT".equals(feedDefinition.httpMethod)))) {
                ((HttpURLConnection) this.connection).setRequestMethod(feedDefinition.httpMethod);
                writeRequestBody(root);
            }
            try (BufferedReader br = new BufferedReader(new InputStreamReader(this.connection.getInputStream(), "UTF-8"))) {
            String str = "";
            while (true) {
                String line = br.readLine();
                if (line != null) {
                    this.responseHandler.parseLine(line);
                } else if (this.responseHandler.getErrorCode() != null) {
                    // Errors are checked only after the last line, so the parser sees the full
                    // response before any code it recorded is raised.
                    throw new DriverException(this.responseHandler.getErrorCode(), this.responseHandler.getErrorMessage());
                } else {
                    return;
                }
            }
            }
        } catch (ErrorFormatter achieve) {
            // Both handlers wrap failures under the same code with the URL in the message, but a
            // DriverException, such as the parser error above, passes through unchanged.
            throw new DriverException("rsb:remote_feed_call", "Failed to get the feed '" + url + "' because of the following error. " + achieve.getMessage());
        } catch (Exception e) {
            if (e instanceof DriverException) {
                throw (DriverException) e;
            }
            throw new DriverException("rsb:remote_feed_call", "Failed to get the feed '" + url + "' because of the following error. " + e.getMessage());
        }
    }
}
