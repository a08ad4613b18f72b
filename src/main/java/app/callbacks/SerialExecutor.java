/*
 * Serializes tasks over another executor. execute wraps each command in a kind-0 ActionRunnable,
 * which calls scheduleNext when the command ends, so queued tasks run one at a time.
 */
package app.callbacks;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Runs queued tasks one after another on the delegate executor. */
public final class SerialExecutor implements Executor {
	public final Executor delegate;
	public final ArrayDeque tasks;
	public Runnable active;

	public final Object lock = new Object();

	public SerialExecutor(Executor delegate) {
		this.tasks = new ArrayDeque();
		this.delegate = delegate;
	}

	public final void scheduleNext() {
		synchronized (this.lock) {
			Runnable command = (Runnable) this.tasks.poll();
			this.active = command;
			if (command != null) {
				this.delegate.execute(command);
			}
		}
	}

	@Override
	public final void execute(Runnable command) {
		synchronized (this.lock) {
			this.tasks.add(new ActionRunnable(0, this, command));
			// active is null only while nothing is running, so only a task given to an idle
			// executor starts at once.
			if (this.active == null) {
				scheduleNext();
			}
		}
	}
}
