/*
 * Holds one NetConnection reference, fixed at construction.
 */
package app.net;

public class ConnectionRef {
    public final NetConnection connection;

    public ConnectionRef(NetConnection connection) {
        this.connection = connection;
    }
}
