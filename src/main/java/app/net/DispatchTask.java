package app.net;

public class DispatchTask implements Runnable {
	public final AsyncChannel owner;
	public final int index;
	public final ConnectionListener callback;

	public DispatchTask(AsyncChannel owner, int index, ConnectionListener callback) {
		this.owner = owner;
		this.index = index;
		this.callback = callback;
	}

	@Override
	public void run() {
		AsyncChannel.forwardLength(new Object[]{owner, index, callback});
	}
}
