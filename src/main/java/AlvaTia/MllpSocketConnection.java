package AlvaTia;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MllpSocketConnection extends SocketConnection {
	private String fileName = "";
	private OutputStream outputStream = null;
	private ByteArrayBuilder outputData = new ByteArrayBuilder();
	private MllpServer server = null;
	private OutputStream fileStream = null;
	private long deadline = -1;
	private long bytesReceived = -1;
	private int state = 0;
	private String pendingText = "";
	private InputStream inputStream = null;
	private byte[] pendingBytes = DEFAULT_BYTES;

	private boolean ackReceived = false;
	private boolean nakReceived = false;
	private ByteArrayBuilder ackBuffer = new ByteArrayBuilder();

	MllpSocketConnection(MllpServer owner, Socket socket, Object msgData, String sourceData) {
		super(owner, socket, msgData, sourceData);
		server = owner;
	}

	@Override
	public void receiveData(byte[] data, boolean bPreserveTerminator) {
		synchronized (receiveLock) {
					super.receiveData(data, bPreserveTerminator);

					try {
						if (server.getIdleTimeout() > 0)
							setDeadlineSeconds(server.getIdleTimeout());

						parseMllpFrames(data);
					} catch (Exception ex) {
						handleException(ex);
					}
		}
	}

	/**
	 * The fragment being processed.
	 **/
	private void parseMllpFrames(byte[] fragment) throws Exception {
		server.logVerbose(getConnectionId(), "Receiving " + fragment.length + " bytes of data.");
		int scanStart = 0;
		while (scanStart < fragment.length) {
			switch (this.state) {
				case 0: {
					// Start block character.
					int sbc = indexOfByte(fragment, server.getStartBlock(), scanStart);
					if (sbc != scanStart) { // data was received prior to the reception of the start block char... bad....
						byte[] badData = sbc < 0 ? ByteUtils.slice(fragment, scanStart, fragment.length - scanStart) : ByteUtils.slice(fragment, scanStart, sbc - scanStart);
						server.fireError(getConnectionId(), 671, "Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " +
								ByteUtils.toHex(badData) + ").");
						server.logInfo(getConnectionId(), "Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " +
								ByteUtils.toHex(badData) + ").");
					}
					if (sbc < 0) return;
					server.logVerbose(getConnectionId(), "Received a start block character.");
					this.bytesReceived = 0;
					this.outputData.clear();
					scanStart = sbc;
					state = 1;
					break;
				}

				case 1: {
					// Test for MLLP version 2 acknowledgements (ACK or NAK).
					if (ackBuffer.length() + (fragment.length - scanStart) < 4) {
						ackBuffer.append(ByteUtils.slice(fragment, scanStart, fragment.length - scanStart));
						scanStart = fragment.length;
						break; // we don't have the required minimum amount of bytes to even bother checking for acknowledgement frames yet... cache the data and keep trying later.
					}

					// check the cached read data first...
					if (ackBuffer.length() > 0) { // prepend the cached data to the newly arrived fragment and turn it into the fragment so we can process it.
						ackBuffer.append(ByteUtils.slice(fragment, scanStart, fragment.length - scanStart));
						fragment = ackBuffer.toByteArray();
						ackBuffer.clear(); // reset the buffer as we've put it into the fragment variable.
						scanStart = 0; // the scanstart is no longer valid as we turned the fragment into a cachedReadData + fragment byte array, so reset to 0.
					}

					// there is enough read data to determine whether we need to send an acknowledgement frame
					byte[] ackSequence = ByteUtils.slice(fragment, scanStart, 4);
					if (ByteUtils.equal(ackSequence, getAckBytes())) { // positive commit acknowledgement received... we can dispose of this now.
						ackReceived = true;
						state = 0;
						server.fireAcknowledgement(getConnectionId(), true);
						scanStart += 4;
					} else if (ByteUtils.equal(ackSequence, getNakBytes())) { // negative commit acknowledgement received... we can dispose of this now.
						nakReceived = true;
						state = 0;
						server.fireAcknowledgement(getConnectionId(), false);
						scanStart += 4;
					} else { // no acknowledgement received... move on.
						server.fireStartData(getConnectionId());
						if (getFileName().length() > 0) { // the data session should be saved to a file.
							fileStream = new FileOutputStream(getFileName());
						}
						scanStart++;
						state = 2;
					}

					break;
				}
				case 2: {
					// Data bytes... process until end block character is met.
					int ebc = indexOfByte(fragment, server.getEndBlock(), scanStart);
					int dataLength = ebc < 0 ? fragment.length - scanStart : ebc - scanStart;
					byte[] data = ByteUtils.slice(fragment, scanStart, dataLength);
					this.bytesReceived += dataLength;
					server.logVerbose(getConnectionId(), "Received " + dataLength + " bytes of data.");
					server.fireDataIn(getConnectionId(), this.bytesReceived, data);

					writeData(data, ebc >= 0);

					if (ebc >= 0) {
						server.logVerbose(getConnectionId(), "Received an end block character.");
						state = 3;
					}
					// switch the location pointer to the end of the byte array.
					scanStart = ebc >= 0 ? ebc + 1 : fragment.length;
					break;
				}
				case 3: {
					// Now we must receive the EOL character that follows the end block character.
					boolean[] commit = new boolean[]{true};
					if (fragment[scanStart] != server.getEndOfLine()) { // received bytes don't match the EOL character... this is bad.
						server.fireError(getConnectionId(), 671, "An EOL character was not received immediately after the end block character.");
						server.logInfo(getConnectionId(), "An EOL character was not received immediately after the end block character.");
						commit = new boolean[]{false}; // invalid MLLP frame... invalidate this message.
					} else {
						server.logVerbose(getConnectionId(), "Received an EOL character.");
						scanStart++; // skip the newline char
					}
					server.fireEndData(getConnectionId());
					if (server.isMllpVersion2()) { // MLLP version 2 protocol is supported; this means we need to send back a commit acknowledgement.
						server.fireCommit(getConnectionId(), commit);

						if (commit[0]) { // positive commit. send an ACK message back to commit.
							server.logInfo(getConnectionId(), "MLLP version 2 protocol in use; sending positive commit acknowledgement (ACK).");
							send(getAckBytes());
						} else { // negative... send a NAK to tell client that they should resend their data
							server.logInfo(getConnectionId(), "MLLP version 2 protocol in use; sending negative commit acknowledgement (NAK).");
							send(getNakBytes());
						}
					}
					server.logInfo(getConnectionId(), "Received data successfully.");
					state = 0;
					break;
				}
				default:
					break;
			}
		}
		// The MLLP frame has ended, so reset the deadline timer.
		if (state == 0)
			deadline = -1;
	}

	private void writeData(byte[] data, boolean finalData) throws Exception {
		if (getOutputStream() != null) { // bind straight to the outputStream
			server.logInfo(getConnectionId(), "Writing received data to the output stream.");
			getOutputStream().write(data);
		} else if (fileStream != null) { // bind to a disk file output stream
			try {
				try {
					server.logInfo(getConnectionId(), "Writing received data to the output file \"" + getFileName() + "\").");
					fileStream.write(data);
				} catch (Exception ex) { // if the write failed, try to close the output stream.
					try {
						fileStream.close();
					} catch (Exception ignore) {
					} finally {
						fileStream = null;
					}
					throw ex;
				}
			} finally {
				if (finalData && fileStream != null) {
					try { // try to close the output stream.
						fileStream.close();
					} catch (Exception ignore) {
					} finally {
						fileStream = null;
					}
				}
			}
		} else { // bind to OutputData
			server.logInfo(getConnectionId(), "Writing received data to OutputData.");
			outputData.append(data);
		}
	}

	public void reset() {
		deadline = -1;
		bytesReceived = -1;
		state = 0;
	}

	@Override
	public void onConnectionClosed(int errorCode, String desc) {
		super.onConnectionClosed(errorCode, desc);
		if (state != 0 && fileStream != null) {
			server.fireError(getConnectionId(), 672, "A network interruption forced the closure of the file stream.");
			try {
				fileStream.close();
			} catch (Exception ignore) {
			} finally {
				fileStream = null;
			}
		}
	}

	public String getFileName() {
		return fileName;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public long getDeadline() {
		return deadline;
	}

	public void setDeadlineSeconds(long seconds) {
		deadline = System.currentTimeMillis() + seconds * 1000;
	}

	/**
	 * Returns the index of the first instance of the specified byte within the specified byte array, starting from the location pointed by start.
	 **/
	private int indexOfByte(byte[] array, byte b, int start) {
		if (array == null || array.length == 0 || start >= array.length)
			return -1;

		for (int scanIdx = start; scanIdx < array.length; scanIdx++) { // scan until an index is found... or not.
			if (array[scanIdx] == b) { // the values have been found
				return scanIdx;
			}
		}
		// the value could not be found... exit with -1
		return -1;
	}

	/**
	 * Returns a byte array containing a positive commit acknowledgement string ("{SBC}ACK{EBC}{EOL}") for the current connection.
	 **/
	private byte[] getAckBytes() {
		return new byte[]{server.getStartBlock(),
				server.getAckByte(),
				server.getEndBlock(),
				server.getEndOfLine()};
	}

	/**
	 * returns a byte array containing a negative commit acknowledgement string ("{SBC}NAK{EBC}{EOL}") for the current connection.
	 **/
	private byte[] getNakBytes() {
		return new byte[]{server.getStartBlock(),
				server.getNakByte(),
				server.getEndBlock(),
				server.getEndOfLine()};
	}
}
