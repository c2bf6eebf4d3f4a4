/*
 * Base class for a TCP server. setListening binds a ServerSocket on the configured host and port,
 * or on a port picked from portRange, and starts listenerThread running listenLoop. listenLoop
 * accepts sockets and passes each to the subclass's handleConnection when hasFreeSlot allows.
 * listening, serverSocket and listenerThread are shared between the caller's thread and the
 * listener thread; setListening waits until listenLoop sets listening, and stopListener closes the
 * socket and waits until the thread clears listenerThread.
 */
package AlvaTia;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

abstract class ServerSocketListener extends SocketComponent {
    public Thread listenerThread = null;
    private ServerSocket serverSocket = null;
    /**
     * When true the socket is created without address reuse; ShareLocalPort is the inverse view of
     * this flag.
     */
    protected boolean bindExclusively = true;
    /**
     * Zero means bind without a backlog argument; setBacklog stores any non-positive value as
     * zero.
     */
    protected int backlog = 0;
    protected boolean listening = false;
    protected boolean defaultHostEnabled = false;
    protected boolean allowUnboundSocket = false;
    private String portRange = "";
    /**
     * -1 means no port from portRange has been tried yet, so findAvailablePort starts from the
     * first listed port.
     */
    private int boundPort = -1;

    ServerSocketListener(Object logger, Object monitor) {
        super(logger, monitor);
    }

    ServerSocketListener(Object monitor) {
        this(null, monitor);
    }

    @Override
    protected String getProperty(PropertyRequest prop) {
        // A set request returns an empty string. A get returns the flag as text, and
        // ShareLocalPort reports the opposite value.
        if (prop.isNamed("BindExclusively")) {
            if (prop.isGet()) {
                return "" + isBindExclusively();
            }
            setBindExclusively(prop.getBoolean());
            return "";
        } else if (!prop.isNamed("ShareLocalPort")) {
            return super.getProperty(prop);
        } else {
            if (prop.isGet()) {
                return isBindExclusively() ? "false" : "true";
            }
            setBindExclusively(!prop.getBoolean());
            return "";
        }
    }

    @Override
    public void setLocalPort(int port) throws AuthException {
        synchronized (this.lock) {
            if (this.listening) {
                throw new AuthException(106, "Cannot change LocalPort when Listening is true.");
            }
            super.setLocalPort(port);
        }
    }

    @Override
    public void setLocalHost(String host) throws AuthException {
        synchronized (this.lock) {
            if (this.listening) {
                throw new AuthException(107, "Cannot change LocalHost when Listening is true.");
            }
            this.localHost = host;
            this.hostBinding.update(NameUtil.normalize(this.localHost));
        }
    }

    @Override
    public int getLocalPort() {
        int port;
        synchronized (this.lock) {
            // While listening this is the port actually bound, which can differ from the
            // configured one when a range or port 0 was used.
            port = this.listening ? SocketUtil.getPort(this.serverSocket) : super.getLocalPort();
        }
        return port;
    }

    @Override
    public String getLocalHost() {
        synchronized (this.lock) {
            if (this.listening) {
                String host = SocketUtil.getHost(this.serverSocket);
                return host;
            } else if (this.localHost != null && this.localHost.length() > 0) {
                return this.localHost;
            } else {
                if (this.defaultHostEnabled) {
                    String defaultHost = getDefaultHost();
                    return defaultHost;
                }
                return "";
            }
        }
    }

    protected String getDefaultHost() {
        return SocketUtil.getDefaultHost();
    }

    public void setBacklog(int backlog2) throws AuthException {
        this.backlog = backlog2 > 0 ? backlog2 : 0;
    }

    public int getBacklog() {
        return this.backlog;
    }

    public void setBindExclusively(boolean bind) throws AuthException {
        this.bindExclusively = bind;
    }

    public boolean isBindExclusively() {
        return this.bindExclusively;
    }

    public String getPortRange() {
        return this.portRange;
    }

    public void setPortRange(String portRange2) {
        // Changing the range restarts port selection from its first port.
        this.boundPort = -1;
        if (portRange2 == null) {
            portRange2 = "";
        }
        this.portRange = portRange2;
    }

    public int getBoundPort() {
        return this.boundPort;
    }

    public void setBoundPort(int boundPort2) {
        this.boundPort = boundPort2;
    }

    public boolean isListening() {
        return this.listening;
    }

    public void setListening(boolean listening2) throws AuthException {
        InetSocketAddress iaddr;
        if (listening2) {
            // Turning listening on while already listening restarts the listener with the current
            // settings.
            if (this.listening) {
                stopListening();
            }
            validateSettings();
            // Security modes 0 and 1 need a certificate, which is loaded before the socket is
            // created.
            if (getSecurityMode() == 1 || getSecurityMode() == 0) {
                if (getCertificate() == null) {
                    throw new AuthException(282, "A valid certificate is required before the server can be activated.");
                }
                loadCertificate();
                initSecurity(getSecurityStore(), getSecurityOptions());
            }
            String localHost = getLocalHost();
            int localPort = getLocalPort();
            Exception socketError = null;
            try {
                this.serverSocket = new ServerSocket();
            } catch (Exception ee) {
                this.serverSocket = null;
                socketError = ee;
            }
            try {
                // A second attempt is made only when the first one failed, no host is set and
                // allowUnboundSocket is on. The last error is kept for the message.
                if (this.serverSocket == null && ((localHost == null || localHost.length() == 0) && this.allowUnboundSocket)) {
                    this.serverSocket = new ServerSocket();
                }
            } catch (Exception ee) {
                this.serverSocket = null;
                socketError = ee;
            }
            if (this.serverSocket == null) {
                String msg = "Could not create server socket";
                if (socketError != null) {
                    msg = msg + ": " + AuthException.describe(socketError);
                } else {
                    msg = msg + ".";
                }
                throw new AuthException(0, msg);
            }
            try {
                // Socket options must be set before bind; a timeout of 0 makes accept wait with no
                // limit.
                this.serverSocket.setReuseAddress(!this.bindExclusively);
                this.serverSocket.setSoTimeout(0);
            } catch (Exception setUpError) {
                this.serverSocket = null;
                throw new AuthException(0, "Could not configure server socket: " + AuthException.describe(setUpError));
            }
            // With a range, the first candidate port replaces the configured one. firstPort
            // records it so the retry loop can tell when the range has wrapped.
            if (this.portRange != null && this.portRange.length() > 0) {
                this.boundPort = findAvailablePort(this.portRange, this.boundPort);
                localPort = this.boundPort;
            }
            int firstPort = this.boundPort;
            // With a port range, binding moves on to the next port until the range wraps back to the first one tried.
            while (true) {
                try {
                    // An empty host binds to every local address, using :: for IPv6 and the
                    // wildcard address otherwise.
                    if (localHost == null || localHost.length() == 0) {
                        if (isIPv6()) {
                            iaddr = new InetSocketAddress(InetAddress.getByName("::"), localPort);
                        } else {
                            iaddr = new InetSocketAddress(localPort);
                        }
                    } else if (isIPv6()) {
                        iaddr = new InetSocketAddress(SocketUtil.resolve(localHost, true), localPort);
                    } else {
                        iaddr = new InetSocketAddress(localHost, localPort);
                    }
                    if (this.backlog > 0) {
                        this.serverSocket.bind(iaddr, this.backlog);
                    } else {
                        this.serverSocket.bind(iaddr);
                    }
                    this.boundPort = localPort;
                } catch (Exception e_bind) {
                    // With range 5000-5002 and all three ports busy, the tries go 5000, 5001,
                    // 5002. The next candidate then wraps to 5000, which equals firstPort, so the
                    // last bind error is thrown.
                    int code = AuthException.codeOf(e_bind);
                    String msg2 = "Could not bind server socket: " + AuthException.describe(e_bind);
                    if (this.portRange != null && this.portRange.length() > 0) {
                        this.boundPort = findAvailablePort(this.portRange, this.boundPort);
                    }
                    if (this.portRange == null || this.portRange.length() == 0 || this.boundPort == -1) {
                        this.serverSocket = null;
                        throw new AuthException(code, msg2);
                    } else if (this.boundPort == firstPort) {
                        this.serverSocket = null;
                        throw new AuthException(code, msg2);
                    } else {
                        // Each failed port is reported through fireError, and a new socket is
                        // created because the one whose bind failed is not reused.
                        localPort = this.boundPort;
                        fireError(code, msg2);
                        try {
                            this.serverSocket = new ServerSocket();
                            this.serverSocket.setReuseAddress(!this.bindExclusively);
                            this.serverSocket.setSoTimeout(0);
                        } catch (Exception e_reset) {
                            this.serverSocket = null;
                            throw new AuthException(0, "Could not create server socket: " + AuthException.describe(e_reset));
                        }
                        continue;
                    }
                }
                try {
                    // listenLoop sets listening to true on the new thread, and this thread polls
                    // until it does, so setListening returns only once accepting has begun.
                    this.listenerThread = Defaults.newThread(new Runnable() {
                        @Override
                        public void run() {
                            ServerSocketListener.this.listenLoop();
                        }
                    });
                    this.listenerThread.setDaemon(this.daemon);
                    this.listenerThread.start();
                    while (!this.listening) {
                        pause(1);
                    }
                    return;
                } catch (AuthException e) {
                    stopListening();
                    throw e;
                }
            }
        }
        // Reached only for a false argument, since the true branch always returns or throws.
        if (this.listening) {
            stopListening();
        }
    }

    // Returns the next port in the comma separated list of ports and ranges after the given one, or the first port when none follows.
    public static int findAvailablePort(String portRange2, int boundPort2) {
        int startPort = -1;
        int fallbackPort = -1;
        String[] tokens = NameUtil.split(portRange2, ",", true);
        // For 5000-5002: with -1 the start 5000 is returned, and with 5000 the result is 5001.
        // With 5002 no later port exists, so the first start, 5000, is returned.
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].length() != 0) {
                // An open-ended token such as 6000- is read as 6000-65535.
                if (tokens[i].trim().endsWith("-")) {
                    tokens[i] = tokens[i] + "65535";
                }
                String[] parts = NameUtil.split(tokens[i], "-", true);
                // Tokens that fail to parse are skipped, but a start port already read from such a
                // token is kept.
                try {
                    if (parts.length > 0) {
                        startPort = Integer.parseInt(parts[0]);
                        if (fallbackPort < 0) {
                            fallbackPort = startPort;
                        }
                        // A single port such as 7000 is returned only when it lies above the
                        // current one.
                        if (startPort > boundPort2) {
                            return startPort;
                        }
                    }
                    if (parts.length > 1) {
                        int endPort = Integer.parseInt(parts[1]);
                        if (boundPort2 < endPort) {
                            return boundPort2 + 1;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // Returns -1 when no token held a port, and setListening then throws on a bind failure.
        return fallbackPort;
    }

    protected void stopListening() {
        stopListener(true);
    }

    protected void stopListener(boolean waitForExit) {
        synchronized (this.lock) {
            // Returns at once when neither the flag nor the thread is set, so a second call does
            // nothing.
            if (!this.listening && this.listenerThread == null) {
                return;
            }
            this.listening = false;
            if (this.serverSocket != null) {
                try {
                    // Closing the socket makes a blocked accept in listenLoop fail, and the loop
                    // then ends because listening is now false.
                    this.serverSocket.close();
                } catch (IOException e) {
                }
            }
            SocketUtil.notifyWaiters(this.lock);
            if (waitForExit) {
                // Waits in 20 ms steps until the listener thread clears listenerThread on exit;
                // stopListener(false) skips this wait.
                while (this.listenerThread != null) {
                    SocketUtil.waitOn(this.lock, 20);
                }
            }
        }
    }

    protected void listenLoop() {
        // setListening polls for this assignment.
        this.listening = true;
        while (this.listening) {
            synchronized (this.lock) {
                // Rechecked under lock so that a stop issued between iterations is seen before the
                // next accept.
                if (!this.listening) {
                    break;
                }
            }
            try {
                Socket socket = this.serverSocket.accept();
                synchronized (this.lock) {
                    // Connection handling runs under lock, so hasFreeSlot and handleConnection
                    // never overlap with stopListener's locked section.
                    if (hasFreeSlot()) {
                        try {
                            // A false result means the subclass did not take the socket, so it is
                            // closed here.
                            if (!handleConnection(socket)) {
                                try {
                                    socket.close();
                                } catch (Exception e) {
                                }
                            }
                            // If listening was turned off while handleConnection ran, the loop
                            // clears its state and returns at once.
                            if (!this.listening) {
                                this.serverSocket = null;
                                this.listenerThread = null;
                                SocketUtil.notifyWaiters(this.lock);
                                return;
                            }
                        } catch (Exception connectionError) {
                            try {
                                socket.close();
                            } catch (Exception e2) {
                            }
                            fireError(0, "Listening error: " + AuthException.describe(connectionError));
                            handleError(connectionError);
                        }
                    } else {
                        fireError(0, "Out of connection slots.");
                        try {
                            socket.close();
                        } catch (Exception e3) {
                        }
                    }
                }
            } catch (SocketTimeoutException e4) {
            } catch (IOException e5) {
                synchronized (this.lock) {
                    // After stopListener closes the socket, listening is false and the resulting
                    // accept error is not reported. Otherwise the error is reported and followed
                    // by a 20 ms wait before the next accept.
                    if (this.listening) {
                        fireError(0, "Listening error: " + AuthException.describe(e5));
                        SocketUtil.waitOn(this.lock, 20);
                    }
                }
            } catch (Exception e6) {
                fireError(0, AuthException.describe(e6));
            }
        }
        synchronized (this.lock) {
            this.serverSocket = null;
            SocketUtil.notifyWaiters(this.lock);
        }
        // Cleared last, after notifying, which ends the wait in stopListener.
        this.listenerThread = null;
    }

    protected abstract boolean handleConnection(Socket socket);

    protected abstract boolean hasFreeSlot();
}
