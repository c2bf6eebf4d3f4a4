/*
 * Callback that receives a progress value together with an estimate of the seconds remaining.
 */
package AlvaTia;

interface ProgressListener2 {

    void onProgress(long progress, int secondsRemaining);

}
