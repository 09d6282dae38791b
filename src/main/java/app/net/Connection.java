/*
 * Each nextBuffer call allocates a fresh 8192-byte buffer, does a single read, and returns it
 * flipped for reading. A non-blocking channel with nothing ready gives an empty buffer.
 */
package app.net;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/* The buffers received on a channel, one read at a time. */
public class Connection {
    public final ReadableByteChannel channel;

    public Connection(ReadableByteChannel channel) {
        this.channel = channel;
    }

    public ByteBuffer nextBuffer(Object[] args) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8192);
        // A negative count means end of stream, reported as EOFException.
        if (channel.read(buffer) < 0) {
            throw new EOFException();
        }
        buffer.flip();
        return buffer;
    }

    public static ReadableByteChannel getStream(Object[] args) {
        return ((Connection) args[0]).channel;
    }
}
