/*
 * Routes incoming messages into three receive channels by their channel number and reports each
 * channel's pending count to the connection's flow control. Callers take packets from a channel,
 * acknowledge them by sequence number, and ask for the earliest deadline across the channels.
 */
package AlvaTia;

class ReceiveManager {
    private ReceiveChannel[] channels;
    Connection3 connection;

    public ReceiveManager(Connection3 c) {
        this.channels = new ReceiveChannel[3];
        this.connection = null;
        connection = c;
        channels[0] = new ReceiveChannel(this);
        channels[1] = new ReceiveChannel(this);
        channels[2] = new ReceiveChannel(this);
    }

    public void enqueue(IncomingMessage msg) {
        // Messages with a negative channel are dropped without reaching a channel or flow control.
        if (msg.getChannel() < 0) return;
        int index = msg.getChannel();
        channels[index].add(msg);
        // Flow control sees the pending count after the message is added.
        connection.getFlowControl().update(msg.getChannel(), false, channels[index].pending);
    }

    public ReceivedPacket takeNext(int channelId, boolean waitOnNone) {
        return channels[channelId].take(waitOnNone);
    }

    /**
     * Returns the smallest positive deadline, or 0 when none is set. For example, deadlines 0, 500
     * and 300 give 300, and 0, 0 and 0 give 0.
     */
    public long nextTimeout() {
        long time1 = channels[0].deadline;
        long time2 = channels[1].deadline;
        long time3 = channels[2].deadline;
        long time4 = 9223372036854775807L;
        if (time1 > 0) time4 = time1;

        if((time2 > 0) && (time2 < time4)) time4 = time2;

        if ((time3 > 0) && (time3 < time4)) time4 = time3;

        if (time4 == Long.MAX_VALUE)
            time4 = 0;
        return time4;
    }

    public void acknowledge(int channelId, ReceivedPacket timeout) {
        channels[channelId].release(timeout.sequence);
    }

    public void logMessage(String string) {
        connection.log("[Receive Manager] " + string);
    }
}
