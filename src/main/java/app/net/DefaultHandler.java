/*
 * Payload implementation with two constructors that do nothing; the int is ignored.
 */
package app.net;

public class DefaultHandler implements Payload {
	public DefaultHandler() {
	}

	public DefaultHandler(int i) {
	}
}
