/*
 * Tracks connection-level flow control in both directions. The send side compares bytes sent with
 * the peer's limit and records the limit at which sending became blocked. The receive side decides
 * when to advertise a new limit. It grows its window size when reads arrive quickly relative to
 * the connection's round-trip time.
 */
package AlvaTia;

class FlowControlWindow
{
	protected long bytesSent = 0L;
	protected long sendWindow = 0L;
	protected long blockedOffset = 0L;
	protected long bytesRead = 0L;
	protected long highestOffset = 0L;
	protected long receiveWindow = 0L;
	protected long receiveWindowSize = 0L;
	protected long maxReceiveWindowSize = 0L;
	protected long lastAutoTuneTime = 0L;
	protected long bytesReadAtLastTune = 0L;
	protected Connection3 connection = null;
	protected RttEstimator rtt = null;

	public FlowControlWindow(Connection3 connection)
	{
		this.connection = connection;
		this.rtt = this.connection.getRttEstimator();
	}

	public long getBlockedOffset()
	{
		return this.blockedOffset;
	}

	public boolean markBlocked()
	{
		// Returns true only once per limit: blockedOffset remembers it, so repeated calls at the
		// same sendWindow return false.
		if ((getAvailableSendWindow() == 0L) && (this.sendWindow != this.blockedOffset))
		{
			this.blockedOffset = this.sendWindow;
			return true;
		}
		return false;
	}

	public long getAvailableSendWindow()
	{
		if (this.bytesSent > this.sendWindow)
		{
			return 0L;
		}
		return this.sendWindow - this.bytesSent;
	}

	public void updateSendWindow(long window)
	{
		// Lower or equal limits are ignored, so the send window only grows.
		if (window > this.sendWindow)
		{
			this.sendWindow = window;

			logFlow("On update send window");
		}
	}

	public void addBytesSent(long bytes)
	{
		this.bytesSent += bytes;
	}

	public void addBytesRead(long bytes)
	{
		// The first read starts the auto-tune interval.
		if (this.bytesRead == 0L)
		{
			resetAutoTune(System.currentTimeMillis());
		}
		this.bytesRead += bytes;
	}

	public long getReceiveWindow()
	{
		// Returns 0 when no update is due. With size 1000, window 5000 and 4800 read, 200 remain,
		// which is within 250, so 4800 plus the possibly tuned size is returned.
		if (!shouldSendWindowUpdate())
		{
			return 0L;
		}
		autoTuneWindow();

		this.receiveWindow = (this.bytesRead + this.receiveWindowSize);

		return this.receiveWindow;
	}

	public boolean shouldSendWindowUpdate()
	{
		return this.receiveWindow - this.bytesRead <= this.receiveWindowSize * 0.25D;
	}

	protected void autoTuneWindow()
	{
		long readSinceTune = this.bytesRead - this.bytesReadAtLastTune;

		// Tuning waits until more than half the window has been read since the last tune.
		if (readSinceTune <= this.receiveWindowSize / 2L)
		{
			return;
		}
		int rttValue = this.rtt.getRtt();
		if (rttValue == 0)
		{
			return;
		}
		// This is the fraction of the window read since the last tune; 600 of 1000 gives 0.6, and
		// with rtt 50 the threshold is 4 × 0.6 × 50 = 120 against the elapsed milliseconds.
		float bytesPerSecond = (float)readSinceTune / (float)this.receiveWindowSize;

		long now = System.currentTimeMillis();
		if (now - this.lastAutoTuneTime < 4.0F * bytesPerSecond * rttValue)
		{
			// Doubles the window, capped at maxReceiveWindowSize.
			this.receiveWindowSize = Math.min(2L * this.receiveWindowSize, this.maxReceiveWindowSize);
		}
		resetAutoTune(now);
	}

	protected void resetAutoTune(long tuneTime)
	{
		this.lastAutoTuneTime = tuneTime;
		this.bytesReadAtLastTune = this.bytesRead;
	}

	public void logFlow(String message)
	{
		if (this.connection.isLoggingEnabled()) {
			this.connection.log("[FLOW CONTROL] " + message + ", " + toString());
		}
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("BytesSent(").append(this.bytesSent).append("), ");
		sb.append("SendWindow(").append(this.sendWindow).append("), ");
		sb.append("BlockedOffset(").append(this.blockedOffset).append("), ");
		sb.append("BytesRead(").append(this.bytesRead).append("), ");
		sb.append("ReceiveWindow(").append(this.receiveWindow).append("), ");
		sb.append("ReceiveWindowSize(").append(this.receiveWindowSize).append(")");

		return sb.toString();
	}
}
