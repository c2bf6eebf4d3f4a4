/*
 * Wraps an input stream and reports read progress to a MessageParser. Progress is a percentage
 * between startPercent and endPercent of an expected total byte count. A report is made under the
 * shared lock only once enough bytes have passed since the last report.
 */
package AlvaTia;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends InputStream {
    ProgressInputStream(InputStream source, long total, int startPercent, int endPercent, MessageParser listener, Object lock) {
        this.source = source;
        this.total = total;
        this.startPercent = startPercent;
        this.endPercent = endPercent;
        this.listener = listener;
        this.lock = lock;

        if (endPercent > startPercent) {
            // About one report per percent step: a 1000-byte total over 10 to 20 percent reports
            // after more than 100 new bytes; with an empty or inverted range the threshold is
            // fixed at 1000000.
            reportThreshold = this.total / (endPercent - startPercent);
        } else {
            reportThreshold = 1000000;
        }
    }

    private void updateProgress(int bytesRead) {
        this.bytesRead += bytesRead;
        if (this.bytesRead - lastReported > reportThreshold) {
            synchronized (lock) {
                // E.g. 500 of 1000 bytes over 10 to 20 percent reports 10 + 500*10/1000 = 15; a
                // zero total skips the report but still moves the last-reported mark.
                if (total != 0)
                    listener.reportProgress(startPercent + (int) (this.bytesRead * (endPercent - startPercent) / total));
                lastReported = this.bytesRead;
            }
        }
    }

    @Override
    public int read() throws IOException {
        int bytesRead = source.read();
        updateProgress(1);
        return bytesRead;
    }

    @Override
    public int read(byte b[]) throws IOException {
        int bytesRead = source.read(b);
        updateProgress(bytesRead);
        return bytesRead;
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        int bytesRead = source.read(b, off, len);
        updateProgress(bytesRead);
        return bytesRead;
    }

    @Override
    public long skip(long n) throws IOException {
        long skip = source.skip(n);
        // Skipped bytes count toward the total but trigger no report until the next read.
        bytesRead += skip;
        return skip;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    private InputStream source;
    private long total;
    private int startPercent;
    private int endPercent;
    private long bytesRead = 0;
    private long lastReported = 0;
    private long reportThreshold;
    private Object lock;
    private MessageParser listener;
}
