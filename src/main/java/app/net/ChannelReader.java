/*
 * Prepares a connection for its next read. process unpacks a buffer and a stream and passes them
 * to readInto. readInto does nothing once the connection is closed; otherwise it compacts the
 * buffer, records when the read started and adds read interest to the connection's selection key.
 */
package app.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

public class ChannelReader extends ErrorHandler {
    public final NetConnection channel;

    public ChannelReader(NetConnection channel) {
        super(channel);
        this.channel = channel;
    }

    @Override
    public void process(Object[] args) throws IOException {
        ByteBuffer buffer = (ByteBuffer) args[0];
        AsyncChannel stream = (AsyncChannel) args[1];
        this.readInto(new Object[] {buffer, stream});
    }

    public void readInto(Object[] args) {
        ByteBuffer buffer = (ByteBuffer) args[0];
        AsyncChannel stream = (AsyncChannel) args[1];

        if (NetConnection.isClosed(new Object[] {this.channel}))
            return;

        // Compacting moves any unread bytes to the front of the buffer, so the next read appends
        // after them instead of overwriting them.
        buffer.compact();
        long now = System.currentTimeMillis();
        NetConnection.setReadStartTime(new Object[] {this.channel, now});
        // OR-ing OP_READ into the current ops keeps any interest that is already registered, such
        // as writes.
        int currentOps = NetConnection.getSelectionKey(new Object[] {this.channel}).interestOps();
        NetConnection.getSelectionKey(new Object[] {this.channel}).interestOps(currentOps | SelectionKey.OP_READ);
    }
}
