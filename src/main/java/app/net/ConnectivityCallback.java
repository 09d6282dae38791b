/*
 * A successful lookup posts an AddressTask to the connection's ioScheduler. A failed lookup, or a
 * scheduler closed before the task could be posted, goes to NetConnection.onFailure with code 7.
 */
package app.net;

import java.net.InetAddress;
import java.nio.channels.ClosedChannelException;

/* Hands the resolved addresses to the connection's loop, or the lookup's failure to the connection. */
public class ConnectivityCallback implements ConnectionListener {
    public final NetConnection connection;

    public ConnectivityCallback(NetConnection connection) {
        this.connection = connection;
    }

    @Override
    public void failed(Object... args) {
        NetConnection.onFailure(new Object[]{connection, args[0], 7});
    }

    @Override
    public void completed(Object... args) {
        InetAddress[] addresses = (InetAddress[]) args[0];
        try {
            connection.ioScheduler.dispatch(new Object[]{new AddressTask(this, addresses)});
        } catch (ClosedChannelException e) {
            // The ClosedChannelException takes the same path as a lookup failure.
            failed(e, null);
        }
    }
}
