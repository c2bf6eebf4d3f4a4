package AlvaTia;

/**
 * The SQL tokenizer as the statement parsers see it.
 */
public interface ConnectionApi {
}
