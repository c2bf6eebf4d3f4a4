package AlvaTia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One socket to one MongoDB server. A reader thread hands every received byte to the reply
 * router (getLastStatus), which passes each reply to the buffer registered for its request id.
 */
class MongoConnection2 implements ChunkContext {
    private final ConnectionSettings2 context;
    private final Connection4 logger;
    private final ConnectionConfig settings;
    private final String url;
    private final ResponseStreamDecoder lastStatus = new ResponseStreamDecoder();
    private final Object sendLock = new Object();
    private int requestId = 0;
    private Socket socket;
    private OutputStream output;
    private Thread reader;
    private volatile boolean open = false;

    public MongoConnection2(ConnectionSettings2 context, Connection4 logger, ConnectionConfig settings, String url) {
        this.context = context;
        this.logger = logger;
        this.settings = settings;
        this.url = url;
    }

    public void open() throws DriverException {
        if (this.open) {
            return;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(this.settings.server, this.settings.port), this.settings.timeout * 1000);
            s.setTcpNoDelay(true);
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignore) {
            }
            throw ErrorMessages.newErrorWithCause(e, "Failed to connect to {0}:{1}, {2}.", this.settings.server, this.settings.port + "", e.toString());
        }
        try {
            this.output = s.getOutputStream();
            final InputStream input = s.getInputStream();
            this.socket = s;
            this.open = true;
            this.reader = new Thread(() -> readReplies(input), "mongodb-reader-" + this.settings.server + ":" + this.settings.port);
            this.reader.setDaemon(true);
            this.reader.start();
        } catch (IOException e) {
            close();
            throw ErrorMessages.newErrorWithCause(e, "The connection fails.");
        }
        logMessage(ErrorMessages.format("The connection is opened."), 3);
    }

    public boolean isOpen() {
        return this.open;
    }

    public void close() {
        this.open = false;
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException ignore) {
            }
            this.socket = null;
        }
    }

    public int nextRequestId() {
        synchronized (this.sendLock) {
            return ++this.requestId;
        }
    }

    public void sendBytes(byte[] data) throws DriverException {
        if (!this.open) {
            throw ErrorMessages.newError("The connection is not opened.");
        }
        try {
            synchronized (this.sendLock) {
                this.output.write(data);
                this.output.flush();
            }
        } catch (IOException e) {
            close();
            throw ErrorMessages.newErrorWithCause(e, "Sending message fails.");
        }
    }

    public ResponseStreamDecoder getLastStatus() {
        return this.lastStatus;
    }

    public ConnectionConfig getSettings() {
        return this.settings;
    }

    public void logMessage(String message, int level) {
        if (this.logger != null) {
            this.logger.log(level, Messages.CONNECTION_CATEGORY, message);
        }
    }

    private void readReplies(InputStream input) {
        byte[] buffer = new byte[0x4000];
        try {
            int count;
            while (this.open && (count = input.read(buffer)) > 0) {
                this.lastStatus.consume(buffer, 0, count);
            }
        } catch (Exception e) {
            if (this.open) {
                logMessage(ErrorMessages.format("Fast Response Handler Err: {0}.", e.toString()), 1);
            }
        }
        close();
    }
}
