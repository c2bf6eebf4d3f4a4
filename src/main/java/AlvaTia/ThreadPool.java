package AlvaTia;

import java.util.concurrent.ThreadFactory;

/**
 * The driver's shared thread source.
 */
public class ThreadPool {
    public static final ThreadPool INSTANCE = new ThreadPool();

    private volatile ThreadFactory threadFactory;

    public void setThreadFactory(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    /** A new (unstarted) thread for task: from the application's factory when one is set, else one named name. */
    public Thread newThread(Runnable task, String name) {
        ThreadFactory factory = this.threadFactory;
        return factory == null ? new Thread(task, name) : factory.newThread(task);
    }
}
