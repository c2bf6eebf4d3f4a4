package AlvaTia;

import java.util.concurrent.ThreadFactory;

/**
 * The driver's shared thread source.
 */
public class ThreadPool {
    public static final ThreadPool INSTANCE = new ThreadPool();

    private ThreadFactory threadFactory;

    public void setThreadFactory(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }
}
