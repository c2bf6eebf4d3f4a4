package AlvaTia;

public interface Reporter {

    /**
     * Provides any status or message
     * @param msg message
     */
    void emitMessage(String msg);

    /**
     * Provides an error code with its message.
     * @param errCode error code
     * @param msg message
     */
    void emitCode(int errCode, String msg);

    /**
     * Provides progress in a determinate context
     * @param total total
     * @param step step
     * @param entity entity
     * @param doc doc
     */
    void emitProgress(long total, int step, int entity, boolean[] doc);
}
