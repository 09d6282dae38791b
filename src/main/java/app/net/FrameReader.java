/*
 * pending holds at most one largest frame, so input is copied in chunks that fit the space left.
 * Every complete frame is dispatched as (type, streamId, payload copy), and leftover bytes are
 * compacted to the front for the next call.
 */
package app.net;

import java.io.IOException;
import java.nio.ByteBuffer;

/* Reads the frames that MuxConnection.writeFrames writes, [type:1][length:4][streamId:4][payload], keeping a partial one for the next call. */
public class FrameReader {
    public final int maxPayload;
    public final ByteBuffer pending;

    public FrameReader(int maxPayload) {
        this.maxPayload = maxPayload;
        pending = ByteBuffer.allocate(9 + maxPayload);
    }

    public void readFrames(Object[] args) throws IOException {
        ByteBuffer input = (ByteBuffer) args[0];
        PacketDispatcher dispatcher = (PacketDispatcher) args[1];
        while (input.hasRemaining()) {
            int count = Math.min(input.remaining(), pending.remaining());
            ByteBuffer part = input.duplicate();
            part.limit(part.position() + count);
            pending.put(part);
            input.position(input.position() + count);

            pending.flip();
            while (pending.remaining() >= 9) {
                // Peeks the length without moving the position. Example: with maxPayload 16, 20
                // input bytes hold a 13-byte frame of length 4 and 7 further bytes. The first
                // frame is dispatched, and the 7 bytes wait for the next call.
                int length = pending.getInt(pending.position() + 1);
                if (length > maxPayload) {
                    throw new StreamException("frame too large: " + length, 0);
                }
                if (pending.remaining() < 9 + length) {
                    break;
                }
                byte type = pending.get();
                pending.getInt();
                int streamId = pending.getInt();
                ByteBuffer payload = ByteBuffer.allocate(length);
                pending.get(payload.array());
                dispatcher.dispatch(new Object[]{type, streamId, payload});
            }
            pending.compact();
        }
    }
}
