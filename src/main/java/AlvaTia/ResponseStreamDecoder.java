/*
 * Reassembles MongoDB wire-protocol replies that arrive in arbitrary chunks. Each reply's bytes go
 * to the ChunkBuffer registered under its responseTo request id. consume feeds data to parseChunk
 * in a loop. parseChunk reads a 16-byte header, copies bytes until the message length is reached,
 * then resets for the next message. A header split across chunks is buffered and prepended to the
 * next call. Streams must be registered before their reply arrives.
 */
package AlvaTia;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * The type Response stream decoder.
 */
public class ResponseStreamDecoder implements ChunkReader {
    /**
     * Keyed by the request id as a decimal string, so register, complete and the lookup all build
     * the key the same way.
     */
    private HashMap<String, ChunkBuffer> pendingStreams = new HashMap<String, ChunkBuffer>();
    private ReplyHeader header = null;
    private int remaining;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private ChunkBuffer currentStream = null;
    private boolean failed = false;

    /**
     * Instantiates a new Response stream decoder.
     */
    public ResponseStreamDecoder() {
        resetState();
    }

    /**
     * Register stream.
     *
     * @param requestId the request id
     * @param stream    the stream
     */
    public void register(int requestId, ChunkBuffer stream) {
        pendingStreams.put(requestId + "", stream);
    }

    /**
     * Unregister stream.
     *
     * @param requestId the request id
     */
    public void complete(int requestId) {
        pendingStreams.remove(requestId + "");
    }

    private int parseChunk(byte[] body, int offset, int length) throws Exception {
        // After an unknown request id the decoder stays failed and ignores all later input.
        if (failed) {
            return 0;
        }

        int bytesConsumed = 0;
        if (null == header) {
            // incomplete 16-byte header: keep it until more data arrives
            if (length < 16) {
                buffer.write(body, offset, length);
                return bytesConsumed;
            }

            header = MongoProtocol.parseReplyHeader(body, offset);
            if (!pendingStreams.containsKey(header.getResponseTo() + "")) {
                failed = true;
                throw ErrorMessages.newError("Unable to find the requestID {0}.", header.getResponseTo());
            }

            currentStream = pendingStreams.get(header.getResponseTo() + "");
            currentStream.setHead(header.getMessageLength());
            // The header bytes are passed to the stream as part of the message.
            currentStream.readChunk(body, offset, 16);

            // For a 100-byte message arriving in a 60-byte chunk, the 16 header bytes plus 44 body
            // bytes go to the stream, leaving 40 for the next chunk.
            remaining = header.getMessageLength() - 16;
            bytesConsumed += 16;
            offset += 16;
            length -= 16;
        }

        if (remaining <= length) {
            currentStream.readChunk(body, offset, remaining);
            bytesConsumed += remaining;
            // The message is complete, so the next loop pass starts on a new header.
            resetState();
        } else {
            currentStream.readChunk(body, offset, length);
            remaining -= length;
            bytesConsumed += length;
        }
        return bytesConsumed;
    }

    /**
     * Consume boolean.
     *
     * @param body   the body
     * @param offset the offset
     * @param length the length
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean consume(byte[] body, int offset, int length) throws Exception {
        int bytesConsumed;
        if (buffer.size() > 0) {
            buffer.write(body, offset, length);
            body = buffer.toByteArray();
            offset = 0;
            length = body.length;
            buffer.reset();
        }
        while ((bytesConsumed = parseChunk(body, offset, length)) > 0) {
            offset += bytesConsumed;
            length -= bytesConsumed;

            if (length == 0) {
                break;
            }
        }
        return true;
    }

    private void resetState() {
        header = null;
        remaining = 0;
    }
}
