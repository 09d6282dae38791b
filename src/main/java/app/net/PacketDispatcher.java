/*
 * Finds the frame's stream by id in the connection's streams map and acts on the frame type; types
 * other than 1 to 4 are ignored.
 */
package app.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/* Applies one frame that the peer sent to its MuxConnection. */
public class PacketDispatcher {
    public final MuxConnection connection;

    public PacketDispatcher(MuxConnection connection) {
        this.connection = connection;
    }

    public void dispatch(Object[] args) throws IOException {
        byte type = (Byte) args[0];
        int streamId = (Integer) args[1];
        ByteBuffer payload = (ByteBuffer) args[2];
        HashMap streams = MuxConnection.getStreams(new Object[]{connection});
        AsyncChannel stream = (AsyncChannel) streams.get(streamId);
        switch (type) {
            case 1:
                // Type 1 cancels the stream; the code is read as an unsigned short, so bytes 0xFF
                // 0xFE give 65534.
                connection.cancelStream(new Object[]{streamId, payload.getShort() & 0xffff});
                break;
            case 2:
                // Type 2 data for an unknown id means the peer opened a stream, so it is
                // registered and announced before its payload is delivered.
                if (stream == null) {
                    stream = new AsyncChannel(connection, streamId);
                    streams.put(streamId, stream);
                    MuxConnection.openStream(new Object[]{connection, stream});
                }
                stream.receive(new Object[]{payload});
                break;
            case 3:
                if (stream != null) {
                    // Type 3 adds the int to the stream's credit; credit for an unknown id is
                    // dropped.
                    stream.credit += payload.getInt();
                }
                break;
            case 4:
                // Type 4: a first byte of 0 is a ping that needs an answer, and any other value is
                // the answer to ours.
                if (payload.get() == 0) {
                    connection.sendPing(new Object[]{0, true});
                } else {
                    MuxConnection.setPingPending(new Object[]{connection, false});
                }
                break;
        }
    }
}
