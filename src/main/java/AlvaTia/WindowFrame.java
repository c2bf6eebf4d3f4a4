package AlvaTia;

/**
 * Defines the window frame for a window expression.
 */
public interface WindowFrame extends SqlElement
{

}
