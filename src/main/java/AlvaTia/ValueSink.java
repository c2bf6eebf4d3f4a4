/*
 * Callback that receives one value of any type per accept call.
 */
package AlvaTia;

interface ValueSink {
    void accept(Object value);
}
