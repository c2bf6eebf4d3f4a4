/*
 * Marker interface that adds nothing to BaseCallback.
 */
package AlvaTia;

public interface SaslCallback extends BaseCallback {
}
