/*
 * Runnable that hands a set of resolved addresses to the connection held by its callback, unless
 * that connection is already closed. The static block builds the log message from a masked char
 * array before any instance exists. run logs that message at FINE with the connection's I/O
 * scheduler and host, then passes the addresses on.
 */
package app.net;

import java.net.InetAddress;
import java.util.logging.Level;

public class AddressTask implements Runnable {
    public final ConnectivityCallback owner;
    public final InetAddress[] addresses;
    public static final String LOG_TAG;

    static {
        // Unmasks the XOR-encoded string with a repeating 7-value key.
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int keyIndex = i % 7;
            // Chars at i and i + 7 share a key value, so position 7 is masked like position 0.
            chars[i] = (char) (chars[i]
                    ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 95 : 99 : 87 : 49 : 26 : 94 : 6));
        }
        LOG_TAG = CharArrayStrings.internChars(chars);
    }

    public AddressTask(ConnectivityCallback callback, InetAddress[] addrs) {
        owner = callback;
        addresses = addrs;
    }

    @Override
    public void run() {
        // A closed connection drops the result here, so onAddressesResolved is never reached for
        // it.
        if (NetConnection.isClosed(new Object[]{owner.connection})) {
            return;
        }
        NetConnection.logWith(new Object[]{owner.connection, ConnectionHandler.LOG, Level.FINE, LOG_TAG, new Object[]{owner.connection.ioScheduler, NetConnection.getHost(new Object[]{owner.connection})}});
        NetConnection.onAddressesResolved(new Object[]{owner.connection, addresses});
    }
}
