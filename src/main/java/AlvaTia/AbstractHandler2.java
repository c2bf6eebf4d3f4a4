/*
 * Declares what a handler subclass must supply: stream creation, event notification, startup and
 * request handling.
 */
package AlvaTia;

abstract class AbstractHandler2 {

    public abstract DataStream createStream(StreamSpec spec) throws Exception;

    public abstract void onEvent(String clazz, EventType eventType);

    public abstract void start() throws Exception;
    
    public abstract void handle(Request request);
    
}
