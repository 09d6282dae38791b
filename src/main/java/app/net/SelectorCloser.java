/*
 * Runnable that closes a loop's selector when run and ignores any IOException; stop queues it onto
 * the loop.
 */
package app.net;

import java.io.IOException;

public class SelectorCloser implements Runnable {
	public final SelectorLoop loop;

	public SelectorCloser(SelectorLoop loop) {
		this.loop = loop;
	}

	@Override
	public void run() {
		try {
			SelectorLoop.selectorOf(new Object[]{loop}).close();
		} catch (IOException ignored) {
		}
	}
}
