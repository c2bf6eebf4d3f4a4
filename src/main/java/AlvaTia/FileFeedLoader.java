package AlvaTia;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileFeedLoader implements ItemHandler {
    private String fileName = "";
    private FeedParser feedParser = null;
    private String basePath = "";

    public FileFeedLoader(String basePath) {
        this.basePath = basePath;
    }

    @Override
    public void validateItem(ConnectionContext2 context, boolean ensureExists) throws DriverException {
        // The path is basePath with fileName appended; fileName starts as an empty string.
        String fullFileName = this.basePath + this.fileName;
        InputStream in = null;
        try {
            byte[] buf = new byte[2048];
            String fileNameWithoutProtocol = fullFileName;
            if (fullFileName.startsWith("file://")) {
                fileNameWithoutProtocol = fullFileName.substring(7);
            }
            String rsbFileName = ConfigUtil.resolvePath(context, fileNameWithoutProtocol);
            in = new FileInputStream(rsbFileName);
            // A new parser is made on every call, so state from an earlier validation does not
            // carry over; the parser stays in the field afterwards.
            this.feedParser = new FeedParser(context);
            while (true) {
                int r = in.read(buf);
                if (r == -1) {
                    break;
                }
                this.feedParser.parse(StringCodec.decode(buf, 0, r));
            }
            // Parser errors are checked only after the whole file has been fed.
            if (this.feedParser.getErrorCode() != null) {
                throw new DriverException(this.feedParser.getErrorCode(), this.feedParser.getErrorMessage());
            }
        } catch (IOException e) {
            throw new DriverException("rsb:call",
                    "The feed file " + fullFileName + " could not be read because of the following error. "
                            + ErrorFormatter.describe(e));
        } finally {
            if (in != null) {
                try {
                    // A failure while closing is ignored so that it cannot replace the outcome of
                    // reading.
                    in.close();
                } catch (IOException e3) {
                }
            }
        }
    }
}
