/*
 * Provides a keyed mutual-exclusion lock: every ReplicateLock with the same key shares one Gate
 * from a static table, created on first acquire. acquire claims the gate's permit at once if it is
 * free; otherwise it waits on the gate until release sets the permit and notifies one waiter, or
 * the timeout expires with ReplicationBusyException. A timeout of 0 waits without limit.
 */
package AlvaTia;

import java.util.Hashtable;

class ReplicateLock extends AbstractReplicateLock {
	private static final Object lock = new Object();
	private static final Hashtable<String, Gate> gates = new Hashtable<String, Gate>();
	private String key;

	class Gate {
		public Object  monitor = new Object();
		public boolean permit  = true;
	}

	public ReplicateLock(String key) throws DriverException {
		this.key = key;
	}

	@Override
	public void acquire(int timeout) throws Exception {
		Gate gate;
		synchronized(lock) {
			if (gates.containsKey(this.key)) {
				gate = gates.get(this.key);
			}
			else {
				gate = new Gate();
				gates.put(this.key, gate);
			}

			synchronized(gate) {
				if (gate.permit) {
					gate.permit = false;
					return;
				}
			}
		}

		// Waiting happens after leaving the static lock, because release takes that lock before
		// the gate and could not reach a waiter that still held it.
		synchronized(gate) {
			long deadline = System.currentTimeMillis() + timeout;
			while (!gate.permit) {
				// With timeout 500 and 200 ms already spent, remaining is 300 and the wait lasts
				// at most 300 ms; the loop re-checks permit because another acquirer may claim it
				// before this thread wakes.
				long remaining = deadline - System.currentTimeMillis();
				if (timeout != 0 && remaining <= 0) {
					throw new ReplicationBusyException("Replicate is busy.");
				}
				try {
					waitOn(gate, timeout == 0 ? 0 : (int) remaining);
				}
				catch(Exception e) {
					throw new ReplicationBusyException("Replicate is busy.");
				}
			}
			gate.permit = false;
		}
	}

	@Override
	public void release() throws Exception {
		synchronized(lock) {
			String k = this.key;
			if (gates.containsKey(k)) {
				Gate gate = gates.get(this.key);
				synchronized(gate) {
					gate.permit = true;
					notifyOne(gate);
				}
			}
		}
	}

	private static void waitOn(Object monitor, int timeout) throws Exception
	{
		try
		{
			monitor.wait(timeout);
		}
		catch (InterruptedException e)
		{
			ExceptionHandler.handle(e);
		}
	}

	private static void notifyOne(Object monitor) throws Exception
	{
		monitor.notify();
	}
}
