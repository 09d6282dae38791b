/*
 * Drives one NIO selector from a single thread. Channels register with a KeyAttachment that holds
 * a key handler and an idle handler. Other threads queue Runnables through dispatch. runLoop runs
 * one queued task per pass, selects, runs idle handlers when the timeout interval has passed, and
 * passes selected keys to their key handlers. The selector closes, and the loop ends, once no keys
 * are registered and nothing is queued. stop records a reason and queues a SelectorCloser.
 * runSafely wraps runLoop and clears the queue on exit.
 */
package app.net;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SelectorLoop implements SelectionHandler {
	public Selector selector;
	/**
	 * dispatch adds under the object lock but runLoop polls without it, so the queue itself must
	 * be thread-safe.
	 */
	public ConcurrentLinkedQueue pending;
	public Throwable failure;
	/**
	 * Time in ms of the last idle sweep; starting at 0 makes the first pass sweep.
	 */
	public long lastCheck;
	public long threadId;
	/**
	 * Select timeout and idle interval in ms. At 0 or less, select blocks until woken and the
	 * sweep runs on nearly every pass.
	 */
	public int timeout;
	public static int wakeupCount;

	public static Selector selectorOf(Object[] args) {
		SelectorLoop self = (SelectorLoop) args[0];
		return self.selector;
	}

	public SelectorLoop() throws IOException {
		this(0);
	}

	@Override
	public synchronized void dispatch(Object[] args) throws ClosedChannelException {
		Runnable r = (Runnable) args[0];
		int i = wakeupCount;
		if (!selector.isOpen()) {
			throw new ClosedChannelException();
		}
		pending.add(r);
		selector.wakeup();
		if (AsyncChannel.checked) {
			i++;
			wakeupCount = i;
		}
	}

	@Override
	public SelectionKey registerWithoutIdle(Object[] args) throws ClosedChannelException {
		AbstractSelectableChannel channel = (AbstractSelectableChannel) args[0];
		int readyOps = (Integer) args[1];
		KeyHandler keyHandler = (KeyHandler) args[2];
		return register(new Object[]{channel, readyOps, keyHandler, null});
	}

	@Override
	public SelectionKey register(Object[] args) throws ClosedChannelException {
		AbstractSelectableChannel channel = (AbstractSelectableChannel) args[0];
		int readyOps = (Integer) args[1];
		KeyHandler keyHandler = (KeyHandler) args[2];
		IdleHandler idleHandler = (IdleHandler) args[3];
		KeyAttachment attach = new KeyAttachment(keyHandler, idleHandler);
		return channel.register(selector, readyOps, attach);
	}

	public final void runLoop(Object[] args) throws IOException {
		int i = wakeupCount;
		threadId = Thread.currentThread().getId();
		while (selector.isOpen()) {
			Runnable r = (Runnable) pending.poll();
			int n;
			ready:
			{
				// One queued task runs per pass, followed by a non-blocking selectNow, so a pass
				// that ran a task never blocks before the next task is polled.
				if (r != null) {
					r.run();
					n = selector.selectNow();
					if (i == 0) {
						break ready;
					}
				}
				// With no task, a positive timeout bounds the wait so the idle sweep still gets a
				// turn; otherwise select blocks until a wakeup.
				if (timeout > 0) {
					n = selector.select(timeout);
					if (i != 0) {
						n = selector.select();
					}
				} else {
					n = selector.select();
				}
			}

			// nothing registered and nothing queued: the loop is finished
			synchronized (this) {
				// Checked under the lock that dispatch also takes, so no task can be queued
				// between this test and the close; later dispatch calls throw.
				if (selector.keys().size() == 0 && pending.size() == 0) {
					selector.close();
					if (i == 0) {
						return;
					}
				}
			}

			long now = System.currentTimeMillis();
			// Example: with timeout 1000 and lastCheck 5000, a sweep happens only once now is past
			// 6000, and lastCheck is updated after the last key.
			if (now > lastCheck + timeout) {
				Iterator<SelectionKey> keys = selector.keys().iterator();
				while (true) {
					if (!keys.hasNext()) {
						lastCheck = now;
						break;
					}
					SelectionKey key = keys.next();
					dispatchIdle(new Object[]{key});

					if (i != 0) {
						break;
					}
				}
			}

			// Zero ready keys means select returned only for a wakeup or a timeout, so the
			// selected set is not walked.
			if (n == 0) {
				continue;
			}
			Set<SelectionKey> set = selector.selectedKeys();
			Iterator<SelectionKey> selected = set.iterator();
			while (true) {
				if (!selected.hasNext()) {
					// The selector never removes keys from its selected set itself, so without
					// this clear a key would be handled again on the next pass.
					set.clear();
					break;
				}
				SelectionKey key = selected.next();
				dispatchSelected(new Object[]{key});

				if (i != 0) {
					break;
				}
			}
			if (i != 0) {
				return;
			}
		}
	}

	/**
	 * Returns null when the attachment is not a KeyAttachment; both dispatch helpers treat that as
	 * nothing to do.
	 */
	public final KeyAttachment attachmentOf(Object[] args) {
		SelectionKey key = (SelectionKey) args[0];
		Object att = key.attachment();
		if (att instanceof KeyAttachment) {
			return (KeyAttachment) att;
		}
		return null;
	}

	/**
	 * The close runs on the loop thread as a queued task. If the selector is already closed,
	 * dispatch throws, although failure has already been set.
	 */
	public synchronized void stop(Object[] args) throws ClosedChannelException {
		Throwable reason = (Throwable) args[0];
		failure = reason;
		dispatch(new Object[]{new SelectorCloser(this)});
	}

	/**
	 * Returns at once if the selector is closed; the queue is cleared on both normal and failing
	 * exit, so leftover tasks never run.
	 */
	public void runSafely(Object[] args) throws Throwable {
		if (!selector.isOpen()) {
			return;
		}

		try {
			runLoop(new Object[]{});
		} catch (Throwable e) {
			// a reason recorded by stop() is rethrown instead of the loop's own error
			Throwable reason = failure;
			pending.clear();
			if (reason != null) {
				throw reason;
			}
			throw e;
		}
		pending.clear();
	}

	public final void dispatchSelected(Object[] args) {
		SelectionKey key = (SelectionKey) args[0];
		KeyAttachment attach = attachmentOf(new Object[]{key});
		if (attach == null) {
			return;
		}
		KeyHandler keyHandler = attach.keyHandler;
		if (keyHandler == null) {
			return;
		}
		keyHandler.onReady(new Object[]{key});
	}

	public final void dispatchIdle(Object[] args) {
		KeyAttachment attach = attachmentOf(new Object[]{(SelectionKey) args[0]});
		if (attach == null) {
			return;
		}
		IdleHandler handler = attach.idleHandler;
		if (handler == null) {
			return;
		}
		handler.onIdle(new Object[]{});
	}

	/**
	 * Opens the selector at construction, so a failure surfaces here as an IOException; the
	 * no-argument constructor passes a timeout of 0.
	 */
	public SelectorLoop(int timeout) throws IOException {
		super();
		int i = wakeupCount;
		pending = new ConcurrentLinkedQueue();
		lastCheck = 0;
		selector = Selector.open();
		this.timeout = timeout;

		if (i != 0) {
			AsyncChannel.checked = AsyncChannel.checked ^ true;
		}

	}

}
