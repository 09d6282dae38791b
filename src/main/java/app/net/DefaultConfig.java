/*
 * Configuration type whose two constructors both pass 0 to the superclass.
 */
package app.net;

public class DefaultConfig extends AbstractBase {
    public DefaultConfig() {
        super(0);
    }

    public DefaultConfig(int i) {
        super(0);
    }
}
