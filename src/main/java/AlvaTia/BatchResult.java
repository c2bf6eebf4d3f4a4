package AlvaTia;

/**
 * The results of a statement's batch kept by the provider, when it keeps them apart from the
 * update counts (a provider that keeps none answers null).
 */
public interface BatchResult {
}
