/*
 * Multiplexes many logical streams over one non-blocking socket channel, optionally through an
 * SSLEngine, with a selector reactor driving it. The reactor calls onReady when the socket is
 * ready and onIdle periodically. Bytes that are read, and unwrapped when TLS is used, go to a
 * FrameReader, which dispatches them through a PacketDispatcher. Outgoing frames wait in a
 * priority queue; flushOutput packs them into frameBuffer behind a 9-byte header, wraps them for
 * TLS, writes them, and turns OP_WRITE interest on or off. Streams live in a map keyed by id, and
 * arriving streams go to a one-shot listener if one is waiting, otherwise to pendingStreams. fail
 * shuts everything down once, and the static Object-array accessors expose fields to other code.
 */
package app.net;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLSession;

public class MuxConnection implements IdleHandler, KeyHandler {
    /**
     * Shared static value that many methods copy into a local before branching; the main paths
     * below are the ones taken while it is zero, and sendCredit increments it when
     * AsyncChannel.checked is set.
     */
    public static int counter;
    /**
     * Filled once by the static initializer with 21 entries, which are used by index as log
     * messages, exception texts and the logger name.
     */
    public static final String[] strings;
    public static final Logger logger;
    public final TransportSettings config;
    public final SelectionHandler reactor;
    public final SelectionKey selectionKey;
    public final SocketChannel channel;
    public final SSLEngine sslEngine;
    /**
     * Raw bytes read from the socket. With TLS it is sized to the session packet size and
     * compacted between reads, so a partial record stays at the front for the next read.
     */
    public ByteBuffer netInBuffer;
    /**
     * Wrapped TLS bytes waiting to be written. After a partial write it is compacted, so the
     * unsent bytes sit ahead of the next wrapped data.
     */
    public ByteBuffer netOutBuffer;
    /**
     * Decrypted plaintext, cleared at the start of every readAppData call and enlarged when unwrap
     * reports overflow.
     */
    public ByteBuffer appInBuffer;
    /**
     * Starts at 1 when the constructor receives oddStreamIds and 0 otherwise; in this class it is
     * only read and written through the static accessors.
     */
    public int nextStreamId;
    /**
     * Stamped onto each frame by enqueueFrame, rising by one per frame.
     */
    public int nextSequence = 0;
    public HashMap<Integer, AsyncChannel> streams;
    public LinkedList<AsyncChannel> pendingStreams;
    /**
     * A PriorityQueue without a comparator, so the PriorityKey natural ordering decides which
     * frame writeFrames takes next.
     */
    public PriorityQueue<PriorityKey> outgoingFrames;
    /**
     * Zero means no deadline; it is checked only while a callback is waiting.
     */
    public long deadline;
    /**
     * Holds plaintext frames, with capacity for one header and a full payload (9 + maxPayload). In
     * TLS mode it is wrapped and cleared; otherwise it is written directly.
     */
    public ByteBuffer frameBuffer;
    public FrameReader frameReader;
    public PacketDispatcher dispatcher;
    /**
     * One-shot listener that is set to null after it receives completed or failed, so each
     * listener is notified at most once.
     */
    public ConnectionListener callback;
    /**
     * Time in milliseconds of the last non-empty read or idle ping; checkPing measures both
     * timeouts from it.
     */
    public long lastActivity;
    public boolean pingPending;
    public boolean closed;
    /**
     * Set together with closed by fail, and stays null until the connection fails.
     */
    public IOException failure;

    // Decodes the string table.
    static {
        // One slot for each entry of the string table.
        final String[] decoded = new String[21];
        String source = "";
        // Each chunk is prefixed by a char giving its length, and chunkLength starts out holding
        // the length of the first chunk. For example, with a length of 3 at position p, the chunk
        // is p+1..p+3 and the next length char is at p+4.
        int sourceLength = 482;
        char chunkLength = '"';
        int position = -1;
        int index = 0;
        outer:
        while (true) {
            int start = position + 1;
            String chunk = source.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                final char[] charArray = chunk.toCharArray();
                final int length = charArray.length;
                for (int i = 0; length > i; ++i) {
                    final char ch = charArray[i];
                    // The XOR key depends only on the index within the chunk (index mod 7), so
                    // each chunk decodes on its own, starting again from key position 0.
                    final int mod = i % 7;
                    charArray[i] = (char) (ch ^ (mod != 0
                            ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 25 : 106 : 112 : 84 : 62 : 80 : 42));
                }
                final String value = CharArrayStrings.internChars(charArray);
                int next;
                // pass is nonzero only for the first chunk handled on each entry from the outer
                // loop, which reads from the first segment.
                if (pass != 0) {
                    final int nextIndex = index + 1;
                    decoded[index] = value;
                    position = start + chunkLength;
                    if (position < sourceLength) {
                        chunkLength = source.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    // When the first segment is used up, decoding moves on to a second segment.
                    // Setting next to -1 makes the following start 0.
                    source = "";
                    sourceLength = 41;
                    chunkLength = '!';
                    index = nextIndex;
                    next = -1;
                }
                else {
                    final int nextIndex = index + 1;
                    decoded[index] = value;
                    next = start + chunkLength;
                    // Passing the end of the second segment is the only exit, and it assigns the
                    // final fields exactly once.
                    if (next >= sourceLength) {
                        strings = decoded;
                        // The logger is created after strings is assigned because its name comes
                        // from the table.
                        logger = Logger.getLogger(MuxConnection.strings[20]);
                        break outer;
                    }
                    chunkLength = source.charAt(next);
                    index = nextIndex;
                }
                start = next + 1;
                chunk = source.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }
    
    /**
     * The array must hold settings, reactor, channel and engine in that order. Connections made
     * here always use odd stream ids.
     */
    public static MuxConnection create(final Object[] array) throws IOException {
        final TransportSettings transportSettings = (TransportSettings)array[0];
        final SelectionHandler selectionHandler = (SelectionHandler)array[1];
        final SocketChannel socketChannel = (SocketChannel)array[2];
        final SSLEngine sslEngine = (SSLEngine)array[3];
        
        return new MuxConnection(transportSettings, selectionHandler, socketChannel, true, sslEngine);
    }
    
    /**
     * Passes the same timestamp from onIdle to each stream's timeout check.
     */
    private void tickStreams(final Object[] array) {
        final Long n = (Long)array[0];
        final int counter = MuxConnection.counter;
        for (final Map.Entry<Integer, AsyncChannel> entry : streams.entrySet()) {
            entry.getValue().checkTimeouts(new Object[] { n });
            if (counter != 0) {
                break;
            }
        }
    }
    
    public static int setNextStreamId(final Object[] array) {
        return (((MuxConnection)array[0]).nextStreamId = (int)array[1]);
    }
    
    public static boolean isClosed(final Object[] array) {
        return ((MuxConnection)array[0]).closed;
    }
    
    /**
     * Gives every stream the same failure and then empties the map, so later lookups by id find
     * nothing.
     */
    private void failStreams(final Object[] array) {
        final IOException ex = (IOException)array[0];
        final int counter = MuxConnection.counter;
        for (final Map.Entry<Integer, AsyncChannel> entry : streams.entrySet()) {
            entry.getValue().setFailure(new Object[] { ex });
            if (counter != 0) {
                return;
            }
            if (counter != 0) {
                break;
            }
        }
        streams.clear();
    }
    
    public static ConnectionListener getCallback(final Object[] array) {
        return ((MuxConnection)array[0]).callback;
    }
    
    public static int getNextStreamId(final Object[] array) {
        return ((MuxConnection)array[0]).nextStreamId;
    }
    
    public static SelectionKey getSelectionKey(final Object[] array) {
        return ((MuxConnection)array[0]).selectionKey;
    }
    
    public static HashMap getStreams(final Object[] array) {
        return ((MuxConnection)array[0]).streams;
    }
    
    public static long setDeadline(final Object[] array) {
        return (((MuxConnection)array[0]).deadline = (long)array[1]);
    }
    
    /**
     * Turns a write error into fail, so the send methods never throw; the error closes the
     * connection instead.
     */
    private void writeOrClose(final Object[] array) {
        try {
            flushOutput(new Object[0]);
        }
        catch (IOException ex) {
            fail(new Object[] { ex });
        }
    }
    
    public static void openStream(final Object[] array) throws IOException {
        ((MuxConnection)array[0]).addStream(new Object[] { (AsyncChannel)array[1] });
    }
    
    public static ConnectionListener setCallback(final Object[] array) {
        return (((MuxConnection)array[0]).callback = (ConnectionListener)array[1]);
    }
    
    private void enqueueAndFlush(final Object[] array) {
        enqueueFrame(new Object[] { (PriorityKey)array[0] });
        writeOrClose(new Object[0]);
    }
    
    public static IOException getFailure(final Object[] array) {
        return ((MuxConnection)array[0]).failure;
    }
    
    /**
     * Repeats pack, wrap, write until everything queued has been written or the socket stops
     * accepting bytes. A full write clears the buffer and goes round again while frames remain,
     * and running out of data removes OP_WRITE. A short write leaves OP_WRITE set so the reactor
     * calls back. For example, with 100 bytes ready and 60 written, compact keeps the 40 unsent
     * bytes at the front and the method exits.
     */
    private void flushOutput(final Object[] array) throws IOException {
        final int counter = MuxConnection.counter;
        while (true) {
            writeFrames(new Object[0]);

            ByteBuffer byteBuffer = frameBuffer;
            // With TLS, the plaintext frames are wrapped into netOutBuffer and that buffer is
            // written; otherwise frameBuffer is written as it stands.
            if (sslEngine != null && counter == 0) {
                ((Buffer) frameBuffer).flip();
                while (frameBuffer.hasRemaining()) {
                    final SSLEngineResult wrap = sslEngine.wrap(frameBuffer, netOutBuffer);
                    switch (wrap.getStatus()) {
                        case OK:
                            break;
                        case BUFFER_OVERFLOW:
                            // Wrap is retried with the enlarged buffer, and frameBuffer keeps its
                            // position, so no plaintext is lost.
                            netOutBuffer = ByteBufferUtil.enlargeAppBuffer(new Object[] { sslEngine, netOutBuffer });
                            break;
                        case BUFFER_UNDERFLOW:
                            throw new IllegalStateException(MuxConnection.strings[13]);
                        case CLOSED:
                            throw new EOFException(MuxConnection.strings[16]);
                        default:
                            throw new IllegalStateException(MuxConnection.strings[18]);
                    }
                }
                ((Buffer) frameBuffer).clear();
                byteBuffer = netOutBuffer;
            }

            ((Buffer) byteBuffer).flip();
            final int remaining = byteBuffer.remaining();
            if (remaining == 0) {
                ((Buffer) byteBuffer).clear();
                // Nothing is left to send, so write interest is dropped and the selector does not
                // keep reporting a writable socket.
                selectionKey.interestOps(selectionKey.interestOps() & ~SelectionKey.OP_WRITE);
                return;
            }
            final int write = channel.write(byteBuffer);
            if (write <= 0) {
                // The socket took nothing; the buffer goes to prepareForWrite, and the method
                // exits to wait for OP_WRITE.
                ByteBufferUtil.prepareForWrite(new Object[] { byteBuffer });
                break;
            }
            if (write != remaining) {
                byteBuffer.compact();
                break;
            }
            ((Buffer) byteBuffer).clear();
            if (outgoingFrames.size() == 0) {
                selectionKey.interestOps(selectionKey.interestOps() & ~SelectionKey.OP_WRITE);
                return;
            }
        }
        // Reached only through the breaks above, when bytes are still pending.
        selectionKey.interestOps(selectionKey.interestOps() | SelectionKey.OP_WRITE);
    }
    
    public static LinkedList getPendingStreams(final Object[] array) {
        return ((MuxConnection)array[0]).pendingStreams;
    }
    
    public static void sendFrame(final Object[] array) {
        ((MuxConnection)array[0]).enqueueAndFlush(new Object[] { (PriorityKey)array[1] });
    }
    
    public static boolean setPingPending(final Object[] array) {
        return (((MuxConnection)array[0]).pingPending = (boolean)array[1]);
    }
    
    /**
     * A null buffer means the read returned no bytes, and in that case lastActivity is left alone.
     * Otherwise the plaintext is flipped, handed to frameReader together with dispatcher, and the
     * buffer is cleared for reuse.
     */
    public final void readInput(final Object[] array) throws IOException {
        final int counter = MuxConnection.counter;
        ByteBuffer byteBuffer;
        if (sslEngine != null) {
            byteBuffer = readAppData(new Object[0]);
            if (counter != 0) {
                byteBuffer = readNet(new Object[0]);
            }
        }
        else {
            byteBuffer = readNet(new Object[0]);
        }
        if (byteBuffer == null) {
            return;
        }
        lastActivity = System.currentTimeMillis();
        ((Buffer) byteBuffer).flip();
        frameReader.readFrames(new Object[] { byteBuffer, dispatcher });
        ((Buffer) byteBuffer).clear();
    }
    
    /**
     * Tells the stream about the error code first and then drops it from the map by its own id; no
     * frame is sent to the peer.
     */
    public void removeStream(final Object[] array) {
        final AsyncChannel asyncChannel = (AsyncChannel)array[0];
        final Integer code = (Integer)array[1];
        asyncChannel.setTimeoutError(new Object[] { code });
        streams.remove(Integer.valueOf(asyncChannel.id));
    }
    
    /**
     * Same as pollStream with a timeout of 0.
     */
    public synchronized void acceptStream(final Object[] array) {
        final ConnectionListener connectionListener = (ConnectionListener)array[0];
        pollStream(new Object[] { 0, connectionListener });
    }
    
    /**
     * A waiting one-shot listener takes the stream directly; otherwise the stream is queued. The
     * limit is checked before adding, so with maxPendingStreams 2 a third stream is still queued
     * (2 is not above 2) and a fourth throws. A limit of 0 or less means no limit.
     */
    public final void addStream(final Object[] array) throws IOException {
        final AsyncChannel asyncChannel = (AsyncChannel)array[0];
        final int counter = MuxConnection.counter;
        if (callback != null) {
            MuxConnection.logger.log(Level.INFO, MuxConnection.strings[6], asyncChannel);
            callback.completed(new Object[] { asyncChannel, null });
            callback = null;
            if (counter == 0) {
                return;
            }
        }
        if (config.maxPendingStreams > 0 && pendingStreams.size() > config.maxPendingStreams) {
            throw new TooManyStreamsException(strings[8] + pendingStreams.size(), 0);
        }
        MuxConnection.logger.log(Level.INFO, MuxConnection.strings[5], asyncChannel);
        pendingStreams.add(asyncChannel);
    }
    
    /**
     * Runs only once because of closed. It records the failure, notifies the waiting listener,
     * fails and drops all streams, and closes the channel, ignoring any error from close.
     */
    public final void fail(final Object[] array) {
        final IOException ex = (IOException)array[0];
        if (closed) {
            return;
        }
        MuxConnection.logger.log(Level.INFO, MuxConnection.strings[3], this);
        closed = true;
        failure = ex;
        if (callback != null) {
            callback.failed(new Object[] { ex, null });
            callback = null;
        }
        failStreams(new Object[] { ex });
        try {
            channel.close();
        }
        catch (IOException ignored) {}
    }
    
    /**
     * Hands the wait to the reactor thread. If the reactor reports a closed channel, the listener
     * fails at once.
     */
    public synchronized void pollStream(final Object[] array) {
        final int timeout = (int)array[0];
        final ConnectionListener connectionListener = (ConnectionListener)array[1];
        try {
            reactor.dispatch(new Object[] { new QueuePollTask(this, connectionListener, timeout) });
        }
        catch (ClosedChannelException ex) {
            connectionListener.failed(new Object[] { ex, null });
        }
    }
    
    /**
     * Type 1 frame whose payload is the code as two big-endian bytes, so 0x0102 becomes 1, 2.
     */
    public void sendCancel(final Object[] array) {
        final int streamId = (int)array[0];
        final int code = (int)array[1];
        enqueueAndFlush(new Object[] { new PriorityKey((byte)1, streamId, 0, new byte[] { (byte)(code >> 8), (byte)code }) });
    }
    
    /**
     * Type 4 frame with one payload byte: 1 for a reply, 0 otherwise.
     */
    public void sendPing(final Object[] array) {
        final int streamId = (int)array[0];
        final boolean reply = (boolean)array[1];
        enqueueAndFlush(new Object[] { new PriorityKey((byte)4, streamId, 0, new byte[] { (byte)(reply ? 1 : 0) }) });
    }
    
    /**
     * Reads more bytes after any partial record kept from the last call, then unwraps until the
     * input is used up or appInBuffer is full. It returns null for a zero-byte read and throws
     * EOFException at end of stream.
     */
    public final ByteBuffer readAppData(final Object[] array) throws IOException {
        final int counter = MuxConnection.counter;
        ((Buffer) appInBuffer).clear();
        final int read = channel.read(netInBuffer);
        if (read == -1) {
            throw new EOFException(MuxConnection.strings[2]);
        }
        if (read == 0) {
            return null;
        }
        ((Buffer) netInBuffer).flip();
        while (netInBuffer.hasRemaining()) {
            if (counter != 0) {
                return appInBuffer;
            }
            // appInBuffer is full, so the leftover ciphertext is kept by the compact below for a
            // later read.
            if (!appInBuffer.hasRemaining()) {
                break;
            }
            final SSLEngineResult unwrap = sslEngine.unwrap(netInBuffer, appInBuffer);
            switch (unwrap.getStatus()) {
                case OK:
                    break;
                case BUFFER_OVERFLOW:
                    appInBuffer = ByteBufferUtil.enlargeAppBuffer(new Object[] { sslEngine, appInBuffer });
                    break;
                case BUFFER_UNDERFLOW:
                    netInBuffer.compact();
                    // After compact, remaining() is the free space. When that is less than one
                    // packet, the buffer is enlarged so that a whole record can fit.
                    if (netInBuffer.remaining() < sslEngine.getSession().getPacketBufferSize()) {
                        netInBuffer = ByteBufferUtil.enlargePacketBuffer(new Object[] { sslEngine, netInBuffer });
                    }
                    return appInBuffer;
                case CLOSED:
                    throw new EOFException(MuxConnection.strings[7]);
                default:
                    throw new IllegalStateException(MuxConnection.strings[0]);
            }
        }
        netInBuffer.compact();
        return appInBuffer;
    }
    
    @Override
    public void onIdle(final Object[] array) {
        if (closed) {
            return;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        checkPing(new Object[] { currentTimeMillis });
        checkDeadline(new Object[] { currentTimeMillis });
        tickStreams(new Object[] { currentTimeMillis });
    }
    
    @Override
    public void onReady(final Object[] array) {
        // An invalid key counts as end of stream and fails the connection. While counter is zero,
        // a readable event returns after the read, so writability reported in the same event is
        // handled on a later call.
        final SelectionKey selectionKey = (SelectionKey)array[0];
        final int counter = MuxConnection.counter;
        if (closed) {
            return;
        }
        try {
            if (!selectionKey.isValid()) {
                throw new EOFException(MuxConnection.strings[12]);
            }
            if (selectionKey.isReadable()) {
                readInput(new Object[0]);
                if (counter == 0) {
                    return;
                }
            }
            if (selectionKey.isWritable()) {
                flushOutput(new Object[0]);
            }
        }
        catch (IOException ex) {
            // Any I/O error is printed and closes the connection through fail.
            ex.printStackTrace();
            fail(new Object[] { ex });
        }
    }
    
    /**
     * Moves frames from the queue into frameBuffer while at least a 9-byte header fits. Each frame
     * carries min(payload remaining, maxPayload) bytes, and a payload with bytes left is queued
     * again. For example, with maxPayload 16384 a 40000-byte payload goes out as 16384, 16384 and
     * 7232 bytes.
     */
    public final void writeFrames(final Object[] array) {
        final int counter = MuxConnection.counter;
        // Frame header: type (1 byte), payload length (4 bytes), stream id (4 bytes).
        while (frameBuffer.remaining() >= 9) {
            // Null means the queue is empty.
            final PriorityKey priorityKey = outgoingFrames.poll();
            if (priorityKey == null) {
                break;
            }
            int n;
            if (priorityKey.payload != null) {
                final int remaining = priorityKey.payload.remaining();
                n = config.maxPayload;
                if (remaining <= n) {
                    n = priorityKey.payload.remaining();
                }
            }
            else {
                n = 0;
            }
            // The header and this slice do not fit, for example 100 bytes free with n = 200, so
            // the frame goes back into the queue and waits for a later flush.
            if (frameBuffer.remaining() < 9 + n) {
                outgoingFrames.add(priorityKey);
                if (counter == 0) {
                    return;
                }
            }
            frameBuffer.put((byte)priorityKey.type);
            frameBuffer.putInt(n);
            frameBuffer.putInt(priorityKey.streamId);
            if (priorityKey.payload != null) {
                final int limit = priorityKey.payload.limit();
                ((Buffer) priorityKey.payload).limit(priorityKey.payload.position() + n);
                frameBuffer.put(priorityKey.payload);
                ((Buffer) priorityKey.payload).limit(limit);
            }
            MuxConnection.logger.log(Level.FINE, MuxConnection.strings[10], new Object[] { priorityKey.type, priorityKey.streamId, n, priorityKey.priority });
            if (priorityKey.payload != null && priorityKey.payload.hasRemaining()) {
                // Re-adding puts the frame back without a new sequence stamp, because enqueueFrame
                // is not called here.
                outgoingFrames.add(priorityKey);
            }
            // A data frame (type 2) whose payload has been fully sent completes the pending write
            // of its stream, if the stream still exists.
            if (priorityKey.type == 2 && !priorityKey.payload.hasRemaining() && streams.get(priorityKey.streamId) != null) {
                streams.get(priorityKey.streamId).completeWrite(new Object[0]);
            }
            if (counter != 0) {
                break;
            }
        }
    }
    
    /**
     * Runs the stream creation as a task on the reactor. A closed channel fails the listener at
     * once.
     */
    public synchronized void newStream(final Object[] array) {
        final ConnectionListener connectionListener = (ConnectionListener)array[0];
        try {
            reactor.dispatch(new Object[] { new NewStreamTask(this, connectionListener) });
        }
        catch (ClosedChannelException ex) {
            connectionListener.failed(new Object[] { ex, null });
        }
    }
    
    public final void enqueueFrame(final Object[] array) {
        final PriorityKey priorityKey = (PriorityKey)array[0];
        // Every frame that enters through this method gets the next sequence value before it is
        // queued.
        priorityKey.sequence = nextSequence++;
        outgoingFrames.add(priorityKey);
    }
    
    /**
     * Once the connection has been quiet for longer than idleTimeout, it sends a ping and restarts
     * the clock. While a ping is pending, it fails the connection if no activity arrives within
     * readTimeout. For example, with idleTimeout 30000, readTimeout 10000 and last activity at 0,
     * a ping goes out after 30000, and without any reads the connection fails after 40001.
     */
    public void checkPing(final Object[] array) {
        final long now = (long)array[0];
        final int counter = MuxConnection.counter;
        final TransportSettings config = this.config;
        if (!config.pingsEnabled) {
            return;
        }
        if (!pingPending) {
            if (now <= this.lastActivity + config.idleTimeout) {
                return;
            }
            // lastActivity is set to now so the readTimeout window starts at the ping; a later
            // read moves it forward.
            this.pingPending = true;
            this.lastActivity = now;
            MuxConnection.logger.log(Level.FINE, MuxConnection.strings[17]);
            this.sendPing(new Object[] { 0, false });
            if (counter == 0) {
                return;
            }
        }
        // pingPending is not cleared here, so this check keeps running until setPingPending resets
        // it.
        final long lastActivity = this.lastActivity;
        if (lastActivity > 0L && now > this.config.readTimeout + lastActivity) {
            MuxConnection.logger.log(Level.FINE, MuxConnection.strings[15], new Object[] { lastActivity, this.config.readTimeout });
            this.fail(new Object[] { new StreamTimeoutException(MuxConnection.strings[4], 0) });
        }
    }
    
    /**
     * Does nothing for an unknown id; otherwise the stream is notified and removed through
     * removeStream.
     */
    public void cancelStream(final Object[] array) {
        final Integer streamId = (Integer)array[0];
        final Integer code = (Integer)array[1];
        final AsyncChannel asyncChannel = streams.get(streamId);
        if (asyncChannel == null) {
            return;
        }
        this.removeStream(new Object[] { asyncChannel, code });
    }
    
    /**
     * Removes at most one queued data frame (type 2) for the given stream and reports whether it
     * found one. The PriorityQueue iterator does not visit frames in priority order.
     */
    public boolean removeFrame(final Object[] array) {
        final int id = (int)array[0];
        final int counter = MuxConnection.counter;
        final Iterator<PriorityKey> iterator = outgoingFrames.iterator();
        while (iterator.hasNext()) {
            final PriorityKey frame = iterator.next();
            final int streamId = frame.streamId;
            if (counter != 0) {
                return (streamId & 0x1) != 0x0;
            }
            if (streamId == id && frame.type == 2) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Used when there is no TLS. It clears the buffer before each read, so each call returns only
     * that read's bytes, returns null when nothing was read, and throws EOFException at end of
     * stream.
     */
    public final ByteBuffer readNet(final Object[] array) throws IOException {
        ((Buffer) netInBuffer).clear();
        final int read = channel.read(netInBuffer);
        if (read == -1) {
            throw new EOFException(MuxConnection.strings[14]);
        }
        if (read == 0) {
            return null;
        }
        return netInBuffer;
    }
    
    /**
     * Applies only while a listener waits. A deadline of 0 never fires; otherwise the listener
     * gets a TimeoutException once and is cleared.
     */
    public final void checkDeadline(final Object[] array) {
        final long now = (long)array[0];
        if (callback == null) {
            return;
        }
        if (deadline != 0L && now > deadline) {
            callback.failed(new Object[] { new TimeoutException(MuxConnection.strings[1]), null });
            callback = null;
        }
    }
    
    /**
     * Queues the caller's buffer itself as a type 2 frame, so its position moves forward as
     * writeFrames copies out slices.
     */
    public void sendData(final Object[] array) {
        final int streamId = (int)array[0];
        final int priority = (int)array[1];
        final ByteBuffer byteBuffer = (ByteBuffer)array[2];
        enqueueAndFlush(new Object[] { new PriorityKey((byte)2, streamId, priority, byteBuffer) });
    }
    
    public void sendCredit(final Object[] array) {
        final int streamId = (int)array[0];
        final int credit = (int)array[1];
        final int counter = MuxConnection.counter;
        // Type 3 frame whose payload is the credit as four big-endian bytes, so 65536 becomes 0,
        // 1, 0, 0.
        enqueueAndFlush(new Object[] { new PriorityKey((byte)3, streamId, 0, new byte[] { (byte)(credit >> 24), (byte)(credit >> 16), (byte)(credit >> 8), (byte)credit }) });
        if (AsyncChannel.checked) {
            MuxConnection.counter = counter + 1;
        }
    }
    
    /**
     * Unlike removeStream, it drops the stream without notifying it and sends a cancel frame to
     * the peer.
     */
    public void abortStream(final Object[] array) {
        final Integer streamId = (Integer)array[0];
        final Integer code = (Integer)array[1];
        if (streams.get(streamId) == null) {
            return;
        }
        streams.remove(streamId);
        this.sendCancel(new Object[] { streamId, code });
    }
    
    /**
     * The TLS handshake must be finished (FINISHED or NOT_HANDSHAKING) before construction. The
     * buffers are sized from the session, or from maxPayload on plain sockets. The channel is
     * registered for OP_READ with this connection passed twice, and the idle clock starts now.
     */
    public MuxConnection(final TransportSettings config, final SelectionHandler reactor, final SocketChannel channel, final boolean oddStreamIds, final SSLEngine sslEngine) throws IOException {
        final int n = counter;
        pingPending = false;
        this.config = config;
        this.reactor = reactor;
        this.channel = channel;
        this.sslEngine = sslEngine;
        if (sslEngine != null) {
            if (sslEngine.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.FINISHED && sslEngine.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
                throw new IOException(MuxConnection.strings[19]);
            }
            final SSLSession session = sslEngine.getSession();
            appInBuffer = ByteBuffer.allocate(session.getApplicationBufferSize());
            frameBuffer = ByteBuffer.allocate(9 + config.maxPayload);
            netInBuffer = ByteBuffer.allocate(session.getPacketBufferSize());
            netOutBuffer = ByteBuffer.allocate(session.getPacketBufferSize());
            if (n != 0) {
                netInBuffer = ByteBuffer.allocate(9 + config.maxPayload);
                frameBuffer = ByteBuffer.allocate(9 + config.maxPayload);
            }
        }
        else {
            netInBuffer = ByteBuffer.allocate(9 + config.maxPayload);
            frameBuffer = ByteBuffer.allocate(9 + config.maxPayload);
        }
        selectionKey = reactor.register(new Object[] { channel, SelectionKey.OP_READ, this, this });
        nextStreamId = oddStreamIds ? 1 : 0;
        streams = new HashMap<Integer, AsyncChannel>();
        pendingStreams = new LinkedList<AsyncChannel>();
        outgoingFrames = new PriorityQueue<PriorityKey>();
        frameReader = new FrameReader(config.maxPayload);
        dispatcher = new PacketDispatcher(this);
        lastActivity = System.currentTimeMillis();
    }
    
    @Override
    public String toString() {
        // Built from table entries, the remote address and the failure, which prints as null until
        // fail runs.
        return MuxConnection.strings[11] + channel.socket().getRemoteSocketAddress() + MuxConnection.strings[9] + failure + "";
    }
}
