/*
 * Extends StreamBase with per-stream inbound and outbound buffers, a frame queue, send and receive
 * windows, and a public closed flag. The constructor passes the id and allocator through.
 */
package AlvaTia;

class StreamState extends StreamBase {
    private AadBuilder inboundBuffer = new AadBuilder();

    private FrameQueue frameQueue = new FrameQueue();

    private AadBuilder outboundBuffer = new AadBuilder();

    private StringList sendWindow = new StringList();

    private StringList receiveWindow = new StringList();

    public boolean closed = false;

    public StreamState(Object streamId, Object outboundBufferAllocator)
    {
        super(streamId,outboundBufferAllocator);
    }
}
