/*
 * Callback interface receiving a success flag and an error string.
 */
package AlvaTia;

interface StatusListener2 {
    void onStatus(boolean success, String error);
}
