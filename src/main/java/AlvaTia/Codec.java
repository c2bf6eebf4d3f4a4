package AlvaTia;

/**
 * Base of the byte codecs.
 */
public abstract class Codec {
}
