package AlvaTia;

import java.util.Vector;

/**
 * Congestion control with slow start, congestion avoidance and recovery states.
 */
class CongestionController {

	private int maxSegmentSize = 1200;
	private long bytesInFlight = 0;
	private long congestionWindow = 0;
	private long recoveryStartTime = 0;
	private long slowStartThreshold = Long.MAX_VALUE;

	/**
	 * Used in the Congestion Avoidance state to track when the CongestionWindow
	 * should be increased.
	 */
	private long ackedBytes = 0;

	private Connection3 connection = null;
	private RttEstimator rttStats = null;

	// for logging purposes only
	private String state = "Slow Start";

	public CongestionController(Connection3 connection) {
		this.connection = connection;
		this.rttStats = this.connection.getRttStats();
		this.congestionWindow = this.initialWindowSize();
	}

	/**
	 * Get the part of the congestion window not taken by bytes in flight.
	 *
	 * @return Amount of available bytes in the window
	 */
	public long availableWindow() {
		return this.congestionWindow - this.bytesInFlight;
	}

	/**
	 * Sent packet accounting.
	 *
	 * @param packetSize Size of the packet being sent
	 */
	public void onBytesSent(int packetSize) {
		if (this.bytesInFlight == 0) {
			this.log("on congestion controller initialized");
		}
		this.bytesInFlight += packetSize;
	}

	/**
	 * Packet acknowledge event
	 *
	 * @param packets Acknowledged packets
	 */
	public void onPacketsAcked(Vector packets) {
		for (int i = 0; i < packets.size(); i++) {
			this.onPacketAcked((CursorState) packets.get(i));
		}
	}

	/**
	 * Handles a single acknowledged packet.
	 *
	 * @param curr Instance of {@link CursorState}, with information about the packet
	 */
	public void onPacketAcked(CursorState curr) {
		if (!curr.isPrimary) return;
		this.bytesInFlight -= curr.type;
		if (this.connection.isClosed()) return;
		if (this.isPacketInRecovery(curr.position)) return;

		if (this.congestionWindow < this.slowStartThreshold) {
			this.state = "Slow Start";
			this.congestionWindow += curr.type;
		} else {
			this.state = "Congestion Avoidance";
			this.ackedBytes += curr.type;
			if (this.ackedBytes >= this.congestionWindow) {
				this.ackedBytes -= this.congestionWindow;
				this.congestionWindow += this.maxSegmentSize;
			}
		}
		this.log("On packet acked");
	}

	/**
	 * Enters recovery on a congestion event.
	 *
	 * @param packetSendTime The time when the lost packet was sent out (in milliseconds)
	 */
	public void onCongestionEvent(long packetSendTime) {
		if (this.isPacketInRecovery(packetSendTime)) return;

		this.state = "Recovery";
		this.recoveryStartTime = System.currentTimeMillis();
		this.slowStartThreshold = (long) (this.congestionWindow / 2);
		this.congestionWindow = Math.max(this.slowStartThreshold,
		                                 this.minimumWindow());

		this.connection.notifyCongestion();
		this.log("on congestion event");
	}

	/**
	 * Lost packets.
	 *
	 * @param lostPackets Packets detected as lost
	 */
	public void onPacketsLost(Vector lostPackets) {
		long largColumnPacketSendTime = 0;

		for (int i = 0; i < lostPackets.size(); i++) {
			CursorState curr = (CursorState) lostPackets.get(i);
			if (!curr.isPrimary) continue;
			this.bytesInFlight -= curr.type;
			largColumnPacketSendTime = Math.max(largColumnPacketSendTime,
			                                    curr.position);
		}

		if (largColumnPacketSendTime != 0) {
			this.onCongestionEvent(largColumnPacketSendTime);
		}

		if (this.rttStats.getMinRtt() == 0) return;

		Vector congPackets = new Vector();
		for (int i = 0; i < lostPackets.size(); i++) {
			CursorState curr = (CursorState) lostPackets.get(i);
			if (curr.position > this.rttStats.getMinRtt()) {
				congPackets.add(curr);
			}
		}

		if (this.isPersistentCongestion(congPackets)) {
			this.congestionWindow = this.minimumWindow();
			this.recoveryStartTime = 0;
			this.state = "Slow Start";
			this.log("on packet lost (Persistent congestion is detected)");
		}
	}

	/**
	 * Removes discarded packets from the bytes in flight.
	 *
	 * @param packets Discarded packets
	 */
	public void onPacketsDiscarded(Vector packets) {
		for (int i = 0; i < packets.size(); i++) {
			CursorState curr = (CursorState) packets.get(i);
			if (!curr.isPrimary) continue;
			this.bytesInFlight -= curr.type;
		}
	}

	/**
	 * Whether the specified time falls into the recovery period.
	 *
	 * @param time
	 *            The send time to check
	 * @return {@code true} if the time is not after the start of the current
	 *         recovery period
	 */
	private boolean isPacketInRecovery(long time) {
		return time <= this.recoveryStartTime;
	}

	/**
	 * Checks whether lost packets with consecutive numbers span longer than the
	 * persistent congestion duration.
	 *
	 * @param packets
	 *            Lost packets to check
	 * @return Whether persistent congestion is detected
	 */
	private boolean isPersistentCongestion(Vector packets) {
		if (this.rttStats.getMinRtt() == 0) return false;
		if (packets.size() < 2) return false;

		long persistentCongDur = this.persistentCongestionDuration();
		long transDur = 0;

		CursorState endCsPkt = (CursorState) packets.get(packets.size() - 1);
		for (int i = packets.size() - 2; i >= 0; i--) {
			CursorState startCsPkt = (CursorState) packets.get(i);

			// Lost packets must have consecutive packet numbers
			if (endCsPkt.sequence != (startCsPkt.sequence + 1)) {
				return false;
			}

			transDur += endCsPkt.position - startCsPkt.position;
			if (transDur > persistentCongDur) {
				return true;
			}

			endCsPkt = startCsPkt;
		}

		return false;
	}

	/**
	 * The initial congestion window size.
	 *
	 * @return Ten times the maximum segment size
	 */
	private int initialWindowSize() {
		return 10 * this.maxSegmentSize;
	}

	/**
	 * The size of the smallest possible window that the congestion controller
	 * should care about.
	 *
	 * @return Window size value
	 */
	private int minimumWindow() {
		return 2 * this.maxSegmentSize;
	}

	/**
	 * The duration after which congestion is considered persistent.
	 *
	 * @return Three times the RTT value for the path's loss interval
	 */
	private long persistentCongestionDuration() {
		long losInt = this.connection.getPathState().lossInterval;
		return (this.rttStats.getRttFor(losInt) * 3);
	}

	/**
	 * Writes log message to the connection with this object bound.
	 *
	 * @param msg
	 *            Log message to log
	 */
	public void log(String msg) {
		if (this.connection.isLoggingEnabled()) {
			this.connection.writeLog("[CONGESTION CONTROL] " + msg +
			                         ", " + this.toString());
		}
	}

	@Override
	public String toString() {
		return "State(" + this.state + "), BytesInFlight(" + this.bytesInFlight +
		       "), CongestionWindow(" + this.congestionWindow + "), " +
		       "SlowStartThresh(" + this.slowStartThreshold + "), " +
		       "CongestionRecoveryStartTime(" + this.recoveryStartTime + ")";
	}
}
