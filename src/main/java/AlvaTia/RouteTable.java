/*
 * Maps listeners by their lowercased "source->target" text, so lookups ignore case. A listener is
 * stored under a key built from its own source and target, and a later one with an equal key
 * replaces the earlier one.
 */
package AlvaTia;

import java.util.Hashtable;

/**
 * 路由表，以小写的 "源->目标" 作为键。
 */
public class RouteTable extends Hashtable<String, Listener> {

    private static String keyOf(Node node) {
        return (node.getSource() + "->" + node.getTarget()).toLowerCase();
    }

    public Listener lookup(Node node) {
        // A null node returns null here rather than failing inside keyOf.
        if (node == null) {
            return null;
        }
        return get(keyOf(node));
    }

    public void register(Listener listener) {
        if (listener == null) {
            return;
        }
        put(keyOf(listener), listener);
    }

}
