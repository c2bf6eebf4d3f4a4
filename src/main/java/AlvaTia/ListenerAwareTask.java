/*
 * Task that counts as ready only while a listener is attached and that listener is not closed;
 * with no listener set, isReady returns false.
 */
package AlvaTia;

class ListenerAwareTask
extends AbstractTask
implements TaskHandle {
    private TaskListener listener;

    public ListenerAwareTask(TaskContext context) {
        super(context);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isReady() {
        return this.listener != null && !this.listener.isClosed();
    }
}
