package AlvaTia;

/**
 * Callback interface receiving a status type, an action and a flags array.
 */
public interface StatusListener extends ListenerBase {
    void onStatus(int type, int action, boolean[] flags);
}
