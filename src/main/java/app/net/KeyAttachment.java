/*
 * Pairs a key handler with an idle handler; SelectorLoop.register attaches one of these to the key
 * it returns.
 */
package app.net;

public class KeyAttachment {

	public KeyHandler keyHandler;
	public IdleHandler idleHandler;


	public KeyAttachment(KeyHandler keyHandler, IdleHandler idleHandler) {
		this.keyHandler = keyHandler;
		this.idleHandler = idleHandler;
	}
}
