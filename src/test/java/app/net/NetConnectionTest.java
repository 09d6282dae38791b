/*
 * Drives NetConnection through a SelectorLoop and reports the outcome to a ConnectionListener that
 * is also a future, so a test can block until the connection completes or fails. The loop runs
 * either on a daemon thread while the test thread calls connect, or on the test thread until it
 * ends by itself. ChannelReader callbacks are also called directly, with no running loop.
 */
package app.net;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class NetConnectionTest {

    /* Completes with the connection's result, or fails with its cause. */
    static class Result extends CompletableFuture<Object> implements ConnectionListener {
        @Override
        public void failed(Object... args) {
            completeExceptionally((Throwable) args[0]);
        }

        @Override
        public void completed(Object... args) {
            complete(args[0]);
        }

        /**
         * Waits at most ten seconds and returns the cause the listener failed with. A normal
         * completion ends in an AssertionError, and no completion ends in a TimeoutException.
         */
        Throwable failure() throws Exception {
            try {
                get(10, TimeUnit.SECONDS);
            } catch (java.util.concurrent.ExecutionException e) {
                return e.getCause();
            }
            throw new AssertionError("did not fail");
        }
    }

    /**
     * Swallows whatever runSafely throws, since stop ends the loop by throwing its reason. The
     * daemon flag keeps a loop that never stops from holding the JVM open.
     */
    private static Thread runInBackground(SelectorLoop loop) {
        Thread thread = new Thread(() -> {
            try {
                loop.runSafely(new Object[0]);
            } catch (Throwable ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Test(timeout = 20000)
    public void connectsToLocalhost() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SelectorLoop loop = new SelectorLoop(20);
            Result result = new Result();
            NetConnection connection = new NetConnection(loop, "localhost", server.getLocalPort(), null, result);
            runInBackground(loop);
            connection.connect(new Object[0]);
            try (Socket accepted = server.accept()) {
                assertSame(connection, result.get(10, TimeUnit.SECONDS));
                assertTrue(connection.channel.isConnected());
                // The accepted socket's remote port equals the channel's local port, which proves
                // the server accepted this connection.
                assertEquals(connection.channel.socket().getLocalPort(), accepted.getPort());
                assertEquals(0, connection.resolveStartTime);
            }
            // This makes runSafely throw the IOException on the background thread, where
            // runInBackground swallows it.
            loop.stop(new Object[]{new IOException("done")});
        }
    }

    @Test(timeout = 20000)
    public void unknownHostFails() throws Exception {
        SelectorLoop loop = new SelectorLoop(20);
        Result result = new Result();
        // The .invalid top-level domain never resolves, so the lookup fails with
        // UnknownHostException and the connection ends closed.
        NetConnection connection = new NetConnection(loop, "no-such-host.invalid", 80, null, result);
        runInBackground(loop);
        connection.connect(new Object[0]);
        assertTrue(result.failure() instanceof UnknownHostException);
        assertTrue(NetConnection.isClosed(new Object[]{connection}));
    }

    @Test(timeout = 20000)
    public void resolveTimeOutFailsWithCode4OnTheLoop() throws Throwable {
        SelectorLoop loop = new SelectorLoop(5);
        Result result = new Result();
        NetConnection connection = new NetConnection(loop, "localhost", 80, null, result);
        // connect is never called here. Marking resolution as started now, with a resolveTimeout
        // of 10, lets the loop itself detect the overrun: it fails with code 4, resets the start
        // time, closes the channel and ends, so runSafely returns on this thread.
        connection.resolveTimeout = 10;
        NetConnection.setResolveStartTime(new Object[]{connection, System.currentTimeMillis()});
        loop.runSafely(new Object[0]);

        assertEquals(4, ((HttpStatusException) result.failure()).statusCode);
        assertEquals(4, connection.failureCode);
        assertEquals(0, connection.resolveStartTime);
        assertFalse(connection.channel.isOpen());
    }

    @Test
    public void errorHandlerMapsStatusAndOtherErrors() throws Exception {
        SelectorLoop loop = new SelectorLoop();
        Result statusResult = new Result();
        NetConnection status = new NetConnection(loop, "localhost", 80, null, statusResult);
        // An HttpStatusException sets failureCode to its status, here 503, and is passed to the
        // listener. Any other error sets code 7 and reaches the listener unchanged.
        new ChannelReader(status).failed(new Object[]{new HttpStatusException(503), null});
        assertEquals(503, status.failureCode);
        assertEquals(503, ((HttpStatusException) statusResult.failure()).statusCode);

        Result otherResult = new Result();
        NetConnection other = new NetConnection(loop, "localhost", 80, null, otherResult);
        IOException cause = new IOException("broken");
        new ChannelReader(other).failed(new Object[]{cause, null});
        assertEquals(7, other.failureCode);
        assertSame(cause, otherResult.failure());
    }

    @Test
    public void channelReaderCompactsAndRearmsReading() throws Exception {
        SelectorLoop loop = new SelectorLoop();
        NetConnection connection = new NetConnection(loop, "localhost", 80, null, new Result());
        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{1, 2, 3, 4});
        // Four bytes with position 3 leave one unread byte, 4, at index 3. completed compacts it
        // to index 0, which leaves position 1, then re-arms OP_READ and stamps readStartTime.
        buffer.position(3);

        new ChannelReader(connection).completed(new Object[]{buffer, null});

        assertEquals(1, buffer.position());
        assertEquals(4, buffer.get(0));
        assertEquals(SelectionKey.OP_READ, connection.selectionKey.interestOps() & SelectionKey.OP_READ);
        assertTrue(connection.readStartTime > 0);
    }
}
