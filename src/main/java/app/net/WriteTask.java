/*
 * Defers one AsyncChannel.forwardBuffer call: the constructor captures the owner, buffer, offset,
 * length and callback, and run passes them on unchanged whenever the task is executed.
 */
package app.net;

import java.nio.ByteBuffer;

public class WriteTask implements Runnable {
	public final AsyncChannel owner;
	public final ByteBuffer buffer;
	public final int offset;
	public final int length;
	public final ConnectionListener callback;

	public WriteTask(AsyncChannel owner, ByteBuffer buffer, int offset, int length, ConnectionListener callback) {
		this.owner = owner;
		this.buffer = buffer;
		this.offset = offset;
		this.length = length;
		this.callback = callback;
	}

	@Override
	public void run() {
		AsyncChannel.forwardBuffer(new Object[]{owner, buffer, offset, length, callback});
	}
}
