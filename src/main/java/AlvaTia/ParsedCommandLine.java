package AlvaTia;

/**
 * The command line as the instance parser builds it.
 */
public class ParsedCommandLine extends CommandLine {
}
