/*
 * Abstract base with two constructors that do nothing; the int is ignored.
 */
package app.net;

public abstract class AbstractBase {

	public AbstractBase() {
	}

	public AbstractBase(int i) {
	}

}
