package AlvaTia;

/**
 * Receives the lexer's requests to a NameSyntax.
 */
public interface SyntaxHandler {
}
