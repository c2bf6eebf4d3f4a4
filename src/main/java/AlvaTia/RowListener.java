package AlvaTia;

/**
 * Listens to a RowSource; a cursor over rows already in memory has no events to report.
 */
interface RowListener {
}
