/*
 * Runnable that holds a channel, a length and a listener and passes them to
 * AsyncChannel.forwardLength only when it is run.
 */
package app.net;

public class ReadTask implements Runnable {
	public final AsyncChannel owner;
	public final int length;
	public final ConnectionListener callback;

	public ReadTask(AsyncChannel owner, int length, ConnectionListener callback) {
		this.owner = owner;
		this.length = length;
		this.callback = callback;
	}

	@Override
	public void run() {
		AsyncChannel.forwardLength(new Object[]{owner, length, callback});
	}
}
