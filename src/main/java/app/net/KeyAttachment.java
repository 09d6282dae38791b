package app.net;

public class KeyAttachment {

	public Callback keyHandler;
	public Callback2 readHandler;


	public KeyAttachment(Callback keyHandler, Callback2 readHandler) {
		this.keyHandler = keyHandler;
		this.readHandler = readHandler;
	}
}
