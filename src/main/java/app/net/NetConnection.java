/*
 * Drives one client socket through host lookup, connect and relay on a selector loop.
 * resolveStartTime also serves as the flag that onIdle checks, and it is non-zero only while a
 * lookup is pending. Every error ends in onFailure, which keeps the first cause and code.
 * readBuffer carries socket bytes to the stream and writeBuffer carries stream frames to the
 * socket; each direction's interest bit is cleared before its buffer goes to the stream.
 */
package app.net;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * An outgoing TCP connection run by a selector loop. It resolves its host off the loop, connects
 * to the first address and tells its listener: completed(this, null) once connected,
 * failed(cause, this) when it fails. Given a stream, it then carries the bytes it reads to the
 * stream (ChannelReader completes each hand-over) and writes the frames the stream sends it
 * (ChannelWriter completes each read from the stream).
 */
public class NetConnection implements KeyHandler, IdleHandler {
    public final SelectionHandler ioScheduler;
    public final String host;
    public final int port;
    public final AsyncChannel stream;
    public final ConnectionListener listener;
    public final SocketChannel channel;
    public final SelectionKey selectionKey;
    public final ByteBuffer readBuffer = ByteBuffer.allocate(16384);
    public final ByteBuffer writeBuffer = ByteBuffer.allocate(16384);
    /**
     * The time in ms that a lookup may take before onIdle fails the connection; for example, a
     * lookup started at 1000 fails on the first tick after 11000.
     */
    public long resolveTimeout = 10000;
    /**
     * connect sets it, and onAddressesResolved and ResolveTimeoutTask reset it to 0.
     */
    public long resolveStartTime;
    public long readStartTime;
    public long writeStartTime;
    public boolean closed;
    /**
     * 7 for socket and I/O errors raised here, 4 for a resolve time-out, or whatever code is
     * passed to failWithCode.
     */
    public int failureCode;
    public Throwable failure;

    /* The channel is registered at once, so that the loop runs (and ticks the resolve time-out) while the host resolves. */
    public NetConnection(SelectionHandler ioScheduler, String host, int port, AsyncChannel stream, ConnectionListener listener) throws IOException {
        this.ioScheduler = ioScheduler;
        this.host = host;
        this.port = port;
        this.stream = stream;
        this.listener = listener;
        channel = SocketChannel.open();
        channel.configureBlocking(false);
        selectionKey = ioScheduler.register(new Object[]{channel, 0, this, this});
    }

    public void connect(Object[] args) {
        resolveStartTime = System.currentTimeMillis();
        DnsResolver resolver = new DnsResolver();
        resolver.execute(new DnsLookupTask(resolver, host, new ConnectivityCallback(this)));
    }

    public static boolean isClosed(Object[] args) {
        return ((NetConnection) args[0]).closed;
    }

    public static String getHost(Object[] args) {
        return ((NetConnection) args[0]).host;
    }

    public static SelectionKey getSelectionKey(Object[] args) {
        return ((NetConnection) args[0]).selectionKey;
    }

    public static ByteBuffer getWriteBuffer(Object[] args) {
        return ((NetConnection) args[0]).writeBuffer;
    }

    public static void setReadStartTime(Object[] args) {
        ((NetConnection) args[0]).readStartTime = (Long) args[1];
    }

    public static void setWriteStartTime(Object[] args) {
        ((NetConnection) args[0]).writeStartTime = (Long) args[1];
    }

    public static void setResolveStartTime(Object[] args) {
        ((NetConnection) args[0]).resolveStartTime = (Long) args[1];
    }

    /**
     * args[0] is not used; args[1] to args[4] are the Logger, the Level, the message and its
     * parameters.
     */
    public static void logWith(Object[] args) {
        Logger logger = (Logger) args[1];
        logger.log((Level) args[2], (String) args[3], (Object[]) args[4]);
    }

    public static void onAddressesResolved(Object[] args) {
        NetConnection self = (NetConnection) args[0];
        InetAddress[] addresses = (InetAddress[]) args[1];
        // Clearing this first stops onIdle from timing out a connection whose host has already
        // resolved.
        self.resolveStartTime = 0;
        try {
            // Only the first address is tried. A non-blocking connect that completes at once goes
            // straight to onConnect; otherwise the key waits for OP_CONNECT and onReady finishes
            // the connect.
            if (self.channel.connect(new InetSocketAddress(addresses[0], self.port))) {
                self.onConnect(new Object[0]);
            } else {
                self.selectionKey.interestOps(SelectionKey.OP_CONNECT);
            }
        } catch (IOException e) {
            onFailure(new Object[]{self, e, 7});
        }
    }

    /**
     * The code serves as both the HttpStatusException status and failureCode; for example, 4 gives
     * the message "status 4" and failureCode 4.
     */
    public static void failWithCode(Object[] args) {
        int code = (Integer) args[1];
        onFailure(new Object[]{args[0], new HttpStatusException(code), code});
    }

    public static void onFailure(Object[] args) {
        NetConnection self = (NetConnection) args[0];
        // Only the first failure counts: later calls return here, so the listener hears failed at
        // most once and the first cause and code are kept.
        if (self.closed) {
            return;
        }
        self.closed = true;
        self.failure = (Throwable) args[1];
        self.failureCode = (Integer) args[2];
        try {
            // Closing the channel also cancels its selection key, which is why onReady checks
            // isValid before each step; an error while closing is ignored.
            self.channel.close();
        } catch (IOException ignored) {
        }
        self.listener.failed(self.failure, self);
    }

    public void onConnect(Object[] args) {
        // No interest is set while the listener runs; without a stream the key stays at 0 and
        // nothing is read or written.
        selectionKey.interestOps(0);
        listener.completed(this, null);
        if (stream != null) {
            selectionKey.interestOps(SelectionKey.OP_READ);
            // Asks the stream for no more bytes than writeBuffer has room for; a ChannelWriter
            // completes the request.
            stream.read(new Object[]{writeBuffer.remaining(), new ChannelWriter(this)});
        }
    }

    /* Ready: finish connecting, hand what was read to the stream, write out what the stream sent. */
    @Override
    public void onReady(Object[] args) {
        try {
            if (selectionKey.isConnectable() && channel.finishConnect()) {
                onConnect(new Object[0]);
            }
            if (selectionKey.isValid() && selectionKey.isReadable()) {
                // A read of -1 means the peer closed its side; this becomes an EOFException and so
                // a failure with code 7.
                if (channel.read(readBuffer) < 0) {
                    throw new EOFException();
                }
                readBuffer.flip();
                // Reading pauses while readBuffer is with the stream, so the socket cannot refill
                // it before the ChannelReader completes the hand-over.
                selectionKey.interestOps(selectionKey.interestOps() & ~SelectionKey.OP_READ);
                stream.write(new Object[]{readBuffer, readBuffer.position(), readBuffer.remaining(), new ChannelReader(this)});
            }
            if (selectionKey.isValid() && selectionKey.isWritable()) {
                // Flip to drain, write what the socket takes, then compact to keep the rest; for
                // example, 100 bytes with 60 written leaves 40 at the start at position 40, so
                // OP_WRITE stays set and the next frame is requested only once the position is 0.
                writeBuffer.flip();
                channel.write(writeBuffer);
                writeBuffer.compact();
                if (writeBuffer.position() == 0) {
                    selectionKey.interestOps(selectionKey.interestOps() & ~SelectionKey.OP_WRITE);
                    stream.read(new Object[]{writeBuffer.remaining(), new ChannelWriter(this)});
                }
            }
        } catch (IOException e) {
            onFailure(new Object[]{this, e, 7});
        }
    }

    /* The loop's tick: fail with ResolveTimeoutTask once resolving has outlasted its time-out. */
    @Override
    public void onIdle(Object[] args) {
        if (resolveStartTime != 0 && System.currentTimeMillis() - resolveStartTime > resolveTimeout) {
            new ResolveTimeoutTask(new ConnectionRef(this)).run();
        }
    }
}
