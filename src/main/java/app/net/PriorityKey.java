/*
 * Orders queued frames for sending; sequence starts at 0, so the code that queues a key must set
 * it for queue order to count.
 */
package app.net;

import java.nio.ByteBuffer;

/* A frame waiting to be sent: the lower priority goes first, then the one queued first. */
public class PriorityKey implements Comparable {
    public final byte type;
    public final int streamId;
    public final int priority;
    public final ByteBuffer payload;
    public int sequence;

    public PriorityKey(byte type, int streamId, int priority, ByteBuffer payload) {
        this.type = type;
        this.streamId = streamId;
        this.priority = priority;
        this.payload = payload;
    }

    public PriorityKey(byte type, int streamId, int priority, byte[] payload) {
        this(type, streamId, priority, ByteBuffer.wrap(payload));
    }

    @Override
    public int compareTo(Object other) {
        PriorityKey key = (PriorityKey) other;
        // For example, priority 1 with sequence 9 sorts before priority 2 with sequence 0; keys
        // with equal priority and sequence compare as 0.
        int order = Integer.compare(priority, key.priority);
        return order != 0 ? order : Integer.compare(sequence, key.sequence);
    }
}
