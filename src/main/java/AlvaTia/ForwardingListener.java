/*
 * Relays status, message and progress callbacks to the first constructor argument when it is a
 * ProgressListener. Otherwise every callback does nothing.
 */
package AlvaTia;

class ForwardingListener extends ListenerAdapter {
    private ProgressListener listener;

    public ForwardingListener(Object object, Object object2) {
        super(object, object2);
        this.listener = null;
        // Decided once at construction; the second argument goes only to the superclass.
        if (object instanceof ProgressListener) {
            this.listener = (ProgressListener) object;
        }
    }

  @Override
    public void onStatus(int n, String string) {
        if (this.listener != null) {
            this.listener.onStatus(n, string);
        }
    }
  @Override
    public void onMessage(String eventType, String string) {
        if (this.listener != null) {
            this.listener.onMessage(eventType, string);
        }
    }
  @Override
    public void onProgress(String eventType, String string, int progressValue) {
        if (this.listener != null) {
            this.listener.onProgress(eventType, string, progressValue);
        }
    }
}
