package AlvaTia;

/**
 * The connection a reply buffer waits on: while it is open, more reply bytes may arrive.
 */
interface ChunkContext {
    boolean isOpen();
}
