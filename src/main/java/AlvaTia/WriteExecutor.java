package AlvaTia;

/**
 * A batch of INSERT, UPDATE or DELETE statements of one kind, sent to MongoDB as one write command.
 * Statements are added one by one (with their parameters for a prepared batch), then the batch is
 * executed and answers one count per statement, or the error of the statement that failed.
 */
interface WriteExecutor {
    void addOperation(StatementHandle statement, ParsedStatement query) throws Exception;

    void addBatchOperation(StatementHandle statement, ParsedStatement query, ExecuteOptions options) throws Exception;

    void executeBatch() throws Exception;

    int[] getUpdateCounts() throws Exception;

    int getBatchCount(int index);

    Exception getBatchError(int index);

    int getBatchSize();

    /** Drops the statements added since the last execution (one of them failed to be added or sent). */
    default void clearBatch() {
    }
}
