/*
 * A stream carried by a MuxConnection. write and read wrap their arguments in tasks on the
 * connection's reactor. forwardBuffer and forwardLength carry out a write or a read from given
 * arguments. The connection drives receive, completeWrite, checkTimeouts and setFailure.
 * writeListener and readListener each hold one waiting operation. Once failure is set, later
 * writes fail, and so does any read that finds nothing queued.
 */
package app.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.LinkedList;

/* One stream of a MuxConnection. Its operations run on the connection's loop and complete through a ConnectionListener. */
public class AsyncChannel {
    public static boolean checked;
    public static boolean debugEnabled;
    public final MuxConnection connection;
    public final int id;
    /**
     * Buffers from the peer in arrival order; the head is consumed in place and removed once
     * drained.
     */
    public final LinkedList received = new LinkedList();
    public int credit;
    /**
     * Milliseconds at which the current read was parked; checkTimeouts measures the wait from
     * here.
     */
    public long lastActivity;
    public IOException failure;
    public ByteBuffer writeBuffer;
    public ConnectionListener writeListener;
    public int readLength;
    public ConnectionListener readListener;

    public AsyncChannel(MuxConnection connection, int id) {
        this.connection = connection;
        this.id = id;
    }

    public int getId(Object[] args) {
        return id;
    }

    /* Sends length bytes of the buffer from offset; completes with (buffer, this) once they have gone out. */
    public void write(Object[] args) {
        ByteBuffer buffer = (ByteBuffer) args[0];
        int offset = (Integer) args[1];
        int length = (Integer) args[2];
        ConnectionListener listener = (ConnectionListener) args[3];
        submit(new Object[]{new WriteTask(this, buffer, offset, length, listener), listener});
    }

    /* Completes with (data, this): the next data received, up to length bytes. */
    public void read(Object[] args) {
        int length = (Integer) args[0];
        ConnectionListener listener = (ConnectionListener) args[1];
        submit(new Object[]{new ReadTask(this, length, listener), listener});
    }

    /**
     * A ClosedChannelException from dispatch means the loop takes no more work, so the listener
     * fails at once with this channel as attachment.
     */
    public final void submit(Object[] args) {
        try {
            connection.reactor.dispatch(new Object[]{args[0]});
        } catch (ClosedChannelException e) {
            ((ConnectionListener) args[1]).failed(e, this);
        }
    }

    public static void forwardBuffer(Object[] args) {
        AsyncChannel self = (AsyncChannel) args[0];
        ByteBuffer buffer = (ByteBuffer) args[1];
        int offset = (Integer) args[2];
        int length = (Integer) args[3];
        ConnectionListener listener = (ConnectionListener) args[4];
        if (self.failure != null) {
            listener.failed(self.failure, self);
            return;
        }
        // Example: offset 2 and length 3 send bytes 2 to 4 as a slice and leave the buffer's
        // position at 5. completeWrite later hands the buffer back to the listener in that state.
        ByteBuffer data = buffer.duplicate();
        data.limit(offset + length).position(offset);
        buffer.position(offset + length);
        self.writeBuffer = buffer;
        self.writeListener = listener;
        self.connection.sendData(new Object[]{self.id, 0, data.slice()});
    }

    public static void forwardLength(Object[] args) {
        AsyncChannel self = (AsyncChannel) args[0];
        int length = (Integer) args[1];
        ConnectionListener listener = (ConnectionListener) args[2];
        // With nothing queued, a failed stream fails the read; otherwise the read parks until
        // receive or checkTimeouts ends it.
        if (self.received.isEmpty()) {
            if (self.failure != null) {
                listener.failed(self.failure, self);
            } else {
                self.readLength = length;
                self.readListener = listener;
                self.lastActivity = System.currentTimeMillis();
            }
            return;
        }
        // Queued data is delivered even after a failure. Example: a head with 10 bytes left and
        // length 4 yields 4 bytes and keeps the other 6 at the front of the queue.
        ByteBuffer head = (ByteBuffer) self.received.getFirst();
        ByteBuffer data = head.duplicate();
        data.limit(data.position() + Math.min(length, head.remaining()));
        head.position(data.limit());
        if (!head.hasRemaining()) {
            self.received.removeFirst();
        }
        listener.completed(data.slice(), self);
    }

    /* Data from the peer: to the waiting read, or queued for the next one. */
    public void receive(Object[] args) {
        received.add(args[0]);
        // The listener is cleared first; since the queue is now non-empty, forwardLength completes
        // it rather than parking it again.
        ConnectionListener listener = readListener;
        if (listener != null) {
            readListener = null;
            forwardLength(new Object[]{this, readLength, listener});
        }
    }

    /* The queued data has gone out: completes the write. */
    public void completeWrite(Object[] args) {
        // Cleared before the callback, so a repeated completeWrite does nothing.
        ConnectionListener listener = writeListener;
        if (listener != null) {
            writeListener = null;
            listener.completed(writeBuffer, this);
        }
    }

    /* Fails a read that has waited longer than the connection's read time-out. */
    public void checkTimeouts(Object[] args) {
        long now = (Long) args[0];
        // Example: a read parked at 1000 with readTimeout 500 fails once now exceeds 1500. If no
        // read is parked, nothing happens.
        if (readListener != null && now > lastActivity + connection.config.readTimeout) {
            setFailure(new Object[]{new StreamTimeoutException("stream " + id + " timed out", 0)});
        }
    }

    public void setTimeoutError(Object[] args) {
        int code = (Integer) args[0];
        setFailure(new Object[]{new StreamTimeoutException("stream " + id + " cancelled with code " + code, 0)});
    }

    /* Fails the stream and whatever waits on it. */
    public void setFailure(Object[] args) {
        // Both listeners are cleared before either is called, so neither can be failed twice if a
        // callback reaches back into this channel.
        failure = (IOException) args[0];
        ConnectionListener reader = readListener;
        ConnectionListener writer = writeListener;
        readListener = null;
        writeListener = null;
        if (reader != null) {
            reader.failed(failure, this);
        }
        if (writer != null) {
            writer.failed(failure, this);
        }
    }
}
