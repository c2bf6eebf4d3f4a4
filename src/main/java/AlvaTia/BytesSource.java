package AlvaTia;

/**
 * A finished wire message.
 */
interface BytesSource {
    byte[] getBytes();
}
