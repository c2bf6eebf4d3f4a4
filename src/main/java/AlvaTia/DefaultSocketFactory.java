/*
 * Implements the socket and file helpers with plain JDK calls: several socket setters and
 * connectDatagramSocket do nothing, isSocketOpen returns false and listRoots returns an empty
 * array. Datagram sockets are created from the port and bind address, and the broadcast flag is
 * not used. Temporary file names are chosen by probing numbered candidates, and
 * openRandomAccessFile can cut an existing file down to a requested size before returning a handle
 * positioned at that size.
 */
package AlvaTia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class DefaultSocketFactory implements SocketFileBridge {

	@Override
	public void setSocketTimeout(Socket s, int timeout) throws SocketException{
	}

	@Override
	public boolean isSocketOpen(DatagramSocket socket){
		return false;
	}

	@Override
	public void setSocketLinger(Socket socket, int linger) throws SocketException{
	}

	@Override
	public DatagramSocket createDatagramSocket(InetAddress bindAddr, int localport, boolean incomingbroadcast) throws IOException {
		return new DatagramSocket(localport, bindAddr);
	}

	@Override
	public void connectDatagramSocket(DatagramSocket socket, InetAddress addr, int port)throws IllegalArgumentException, SecurityException{
	}

	@Override
	public void setDatagramTimeout(DatagramSocket socket, int timeout) throws SocketException{
	}

	@Override
	public void setDatagramBufferSize(DatagramSocket socket, int size) throws SocketException{
	}

	@Override
	public void fillPacket(DatagramPacket packet, byte[] b, int off, int len){
		// Copies the slice into a new array of exactly len bytes, so the packet's buffer and
		// length both equal len and later changes to b do not reach it.
		byte[] data = new byte[len];
		System.arraycopy(b, off, data, 0, len);
		packet.setData(data);
		packet.setLength(len);
	}

	@Override
	public File getDefaultDirectory() throws AuthException {
		// Candidates are ipw, the thread's hash code, then n, then .tmp in the working directory,
		// for n from 0 to 9999; for hash 42 that is ipw420.tmp, then ipw421.tmp. Reaching 10000
		// throws. Only a name is returned; no file is created.
		int id = Thread.currentThread().hashCode();
		File f = new File("ipw" + (id) + "" + 0 + ".tmp");
		int counter = 1;
		while (f.exists()){
			if (counter == 10000){
				throw new AuthException(285, "Could not create temporary file.");
			}
			f = new File("ipw" + (id) + "" + (counter++) + ".tmp");
		}
		return f;
	}

	@Override
	public File getDirectory(String preferredDir) throws AuthException {
		int id = Thread.currentThread().hashCode();
		// Same probing as getDefaultDirectory, but inside the preferred directory when it exists.
		String prefix = resolveDirectory(preferredDir);
		File f = new File(prefix + "ipw" + (id) + "" + 0 + ".tmp");
		int counter = 1;
		while (f.exists()){
			if (counter == 10000){
				throw new AuthException(285, "Could not create temporary file.");
			}
			f = new File(prefix + "ipw" + (id) + "" + (counter++) + ".tmp");
		}
		return f;
	}

	private String resolveDirectory(String preferredDir) throws AuthException{
		// An empty prefix means the working directory and is used when preferredDir is null, empty
		// or absent on disk; otherwise a slash is appended so it joins a file name, e.g. tmp
		// becomes tmp/.
		String prefix = "";
		if (preferredDir != null && preferredDir.length() > 0){
			if (!preferredDir.endsWith("/")){
				preferredDir += "/";
			}
			File dir = new File(preferredDir);
			if (dir.exists()){
				prefix = preferredDir;
			}
		}
		return prefix;
	}

	@Override
	public File[] listRoots(){
		return new File[]{};
	}

	@Override
	public RandomAccessFile openRandomAccessFile(String path, long initialSize) throws IOException{
		File f = new File(path);
		// Size zero means an empty file: any existing file is deleted and a new one opened.
		if (initialSize == 0){
			if (f.exists())
				f.delete();
			return new RandomAccessFile(path, "rw");
		}

		// Keep only the first initialSize bytes of an existing file.
		if (f.exists()){
			// Moves the old file aside under a counter-suffixed name, copies its first initialSize
			// bytes back to path, then deletes the moved copy; a file shorter than initialSize is
			// copied whole.
			File temp = new File(path + tempFileCounter++);
			f.renameTo(temp);
			FileInputStream is = new FileInputStream(temp);
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(path);
				byte[] buf = new byte[4096];
				long total = 0;
				int n;
				while ((n = is.read(buf)) != -1){
					// With initialSize 5000 and 4096-byte reads, the first read writes 4096 and
					// the second hits the limit, writes 5000 - 4096 = 904 and stops.
					boolean last = (total + n >= initialSize);
					os.write(buf, 0, (int)(last ? (initialSize - total) : n));
					if (last)
						break;
					total += n;
				}
			} finally {
				try {
					if (os != null)
						os.close();
				} finally {
					is.close();
					temp.delete();
				}
			}
		}

		RandomAccessFile raf = new RandomAccessFile(path, "rw");
		// Seeking past the end is allowed; the file only grows when written there.
		raf.seek(initialSize);
		return raf;
	}

	/**
	 * Suffix for moved-aside file names, shared by all instances and increased on each truncating
	 * open.
	 */
	static int tempFileCounter = 0;
}
