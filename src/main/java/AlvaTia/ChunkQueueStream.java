package AlvaTia;

/**
 * Reply buffer with no connection behind it: it only waits for its producer.
 */
class ChunkQueueStream extends SharedChunkBuffer {
    ChunkQueueStream() {
        super(null);
    }
}
