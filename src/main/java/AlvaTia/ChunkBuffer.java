/*
 * Abstract base for byte-chunk buffers that track a head index, a tail index, an optional mark and
 * a monitor object. Subclasses supply reading, writing and filling. isEmpty compares head and tail
 * while holding that monitor. The factory builds a ChunkQueueStream when memorySource is 0 and a
 * context-backed SharedChunkBuffer for any other value. The static helpers wrap a timed wait and a
 * notifyAll on a given lock.
 */
package AlvaTia;

public abstract class ChunkBuffer
{
  /**
   * Static, so every buffer shares one value; 60000 ms is one minute.
   */
  public static int timeoutMillis = 60000;

  protected final Object lock = new Object();

  protected int head = 0;

  protected int tail = 0;

  /**
   * -1 means no mark is set.
   */
  protected int mark = -1;

  protected final ChunkContext context;

  protected ChunkBuffer(ChunkContext ctx)
  {
    this.head = 0;
    this.mark = -1;
    this.context = ctx;
  }

  public boolean isEmpty() {
    synchronized (this.lock) {
      return this.head == this.tail;
    }
  }

  public void setMark(int anIndex) {
    this.mark = anIndex;
  }

  public int getMark() {
    return this.mark;
  }

  public void setHead(int anIndex) {
    this.head = anIndex;
  }

  public abstract int readChunk(byte[] buffer, int offset, int length);

  public abstract int writeChunk(byte[] data);

  public abstract void fill(byte[] data);

  public static ChunkBuffer create(int memorySource, ChunkContext ctx)
  {
    if (0 == memorySource) {
      return new ChunkQueueStream();
    }
    return new SharedChunkBuffer(ctx);
  }

  /**
   * The caller must hold lock's monitor, or Object.wait throws IllegalMonitorStateException. An
   * interrupt goes to ThreadUtils.handleInterrupted instead of propagating.
   */
  protected static void waitOn(Object lock, int timeout) {
    try { lock.wait(timeout);
    }
    catch (InterruptedException e)
    {
      ThreadUtils.handleInterrupted(e);
    }
  }
  /**
   * Like wait, notifyAll needs the caller to hold lock's monitor.
   */
  protected static void notifyWaiters(Object lock) {
    lock.notifyAll();
  }
}
