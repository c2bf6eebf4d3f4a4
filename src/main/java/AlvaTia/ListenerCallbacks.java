/*
 * Declares twelve callbacks: eight take a ColumnValue, onMessage and onWarning take a string,
 * onReset takes nothing, and onRequest pairs a ListenerEvent with a string.
 */
package AlvaTia;

interface ListenerCallbacks {
    void onOpen(ColumnValue columnValue);

    void onClose(ColumnValue columnValue);

    void onError(ColumnValue columnValue);

    void onMessage(String str);

    void onBegin(ColumnValue columnValue);

    void onWarning(String str);

    void onEnd(ColumnValue columnValue);

    void onRead(ColumnValue columnValue);

    void onReset();

    void onWrite(ColumnValue columnValue);

    void onFlush(ColumnValue columnValue);

    void onRequest(ListenerEvent event, String str);
}
