/*
 * Grows or reopens buffers used around an SSLEngine, sizing them from the session's application or
 * packet buffer size.
 */
package app.net;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;

public class ByteBufferUtil {

    public static ByteBuffer enlargeAppBuffer(Object[] args) {
        SSLEngine engine = (SSLEngine) args[0];
        return enlarge((ByteBuffer) args[1], engine.getSession().getApplicationBufferSize());
    }

    public static ByteBuffer enlargePacketBuffer(Object[] args) {
        SSLEngine engine = (SSLEngine) args[0];
        return enlarge((ByteBuffer) args[1], engine.getSession().getPacketBufferSize());
    }

    /* A buffer of the session's size, or twice the old one, holding what the old one held. */
    private static ByteBuffer enlarge(ByteBuffer buffer, int sessionSize) {
        // Example: old capacity 1024 with session size 16709 gives 16709, and old capacity 20000
        // gives 40000. flip assumes the old buffer was being written to; the result is left
        // positioned after the copied bytes.
        ByteBuffer larger = ByteBuffer.allocate(Math.max(sessionSize, 2 * buffer.capacity()));
        buffer.flip();
        return larger.put(buffer);
    }

    /* Turns a flipped buffer back for appending, keeping what it holds. */
    public static void prepareForWrite(Object[] args) {
        ((ByteBuffer) args[0]).compact();
    }
}
