/*
 * Runs SelectorLoop on the test thread and checks its life cycle. Dispatched tasks run on the
 * loop's thread, and a registered channel gets its key handler when ready and its idle handler
 * otherwise. runSafely returns once nothing is left, or throws the reason given to stop.
 */
package app.net;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SelectorLoopTest {

    @Test(timeout = 10000)
    public void taskRunsOnTheLoopThreadAndLoopEndsWhenEmpty() throws Throwable {
        SelectorLoop loop = new SelectorLoop();
        long[] thread = {0};
        loop.dispatch(new Object[]{(Runnable) () -> thread[0] = Thread.currentThread().getId()});
        // runSafely runs on this thread, so the task records the test's own thread id; with no
        // channels left the loop ends and closes its selector.
        loop.runSafely(new Object[0]);
        assertEquals(Thread.currentThread().getId(), thread[0]);
        assertEquals(loop.threadId, thread[0]);
        assertFalse(loop.selector.isOpen());
    }

    @Test(timeout = 10000)
    public void readyKeyGetsInvokeAndIdleHandlerGetsTicks() throws Throwable {
        SelectorLoop loop = new SelectorLoop(5);
        Pipe pipe = Pipe.open();
        pipe.source().configureBlocking(false);
        AtomicInteger ticks = new AtomicInteger();
        KeyHandler onReady = args -> {
            SelectionKey key = (SelectionKey) args[0];
            assertTrue(key.isReadable());
            try {
                key.channel().close();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        };
        IdleHandler onTick = args -> {
            // The third tick writes a byte, which makes the source readable. The key handler then
            // closes the channel and so cancels its key, and the loop runs out of work. More ticks
            // may come before the read is seen, hence at least 3.
            if (ticks.incrementAndGet() == 3) {
                try {
                    pipe.sink().write(ByteBuffer.wrap(new byte[]{1}));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        };
        loop.register(new Object[]{pipe.source(), SelectionKey.OP_READ, onReady, onTick});
        loop.runSafely(new Object[0]);
        assertFalse(pipe.source().isOpen());
        assertTrue(ticks.get() >= 3);
    }

    @Test(timeout = 10000)
    public void stopMakesRunSafelyThrowTheReason() throws Throwable {
        SelectorLoop loop = new SelectorLoop();
        Pipe pipe = Pipe.open();
        pipe.source().configureBlocking(false);
        loop.registerWithoutIdle(new Object[]{pipe.source(), SelectionKey.OP_READ, null});
        IllegalStateException reason = new IllegalStateException("stopped");
        // stop comes before runSafely, and runSafely throws that same reason object; the pipe
        // never becomes readable, so the null handler is never reached.
        loop.stop(new Object[]{reason});
        try {
            loop.runSafely(new Object[0]);
            fail();
        } catch (IllegalStateException e) {
            assertSame(reason, e);
        }
    }
}
