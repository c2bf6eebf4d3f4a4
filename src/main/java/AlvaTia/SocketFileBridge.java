/*
 * Groups socket and file operations behind one interface. On the socket side it covers stream
 * socket timeout and linger, and datagram socket creation, connection, timeout, buffer size and
 * packet filling. On the file side it covers directory lookup, root listing and opening random
 * access files. Callers depend only on these signatures, and implementing classes supply the
 * behavior. Directory lookups can fail with AuthException.
 */
package AlvaTia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

interface SocketFileBridge {

    boolean isSocketOpen(DatagramSocket socket);

    void setSocketTimeout(Socket socket, int timeout) throws SocketException;

    void setSocketLinger(Socket socket, int linger) throws SocketException;

    DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuse) throws IOException;

    void connectDatagramSocket(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException;

    void setDatagramTimeout(DatagramSocket socket, int timeout) throws SocketException;

    void setDatagramBufferSize(DatagramSocket socket, int size) throws SocketException;

    void fillPacket(DatagramPacket packet, byte[] buffer, int offset, int length);

    File getDefaultDirectory() throws AuthException;

    File getDirectory(String path) throws AuthException;

    File[] listRoots();

    RandomAccessFile openRandomAccessFile(String path, long length) throws IOException;
}
