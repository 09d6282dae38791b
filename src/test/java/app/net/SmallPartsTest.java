/*
 * Exercises small helpers one at a time: a listener forwarding each callback to a recording
 * delegate, an error reporter writing to System.err, guarded completion handlers passing results
 * to a ResponseSender, and an action that frees a direct ByteBuffer.
 */
package app.net;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.BufferPoolMXBean;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;

import org.junit.Test;

public class SmallPartsTest {

    @Test
    public void forwardingListenerHandsEachCallOn() {
        ForwardingListener listener = new ForwardingListener();
        DrawerPanel panel = new DrawerPanel();
        ReportView view = new ReportView();
        InitOptions options = new InitOptions();
        CancelToken token = new CancelToken();
        listener.onStart(new Object[0]);
        listener.onStop(new Object[]{panel});
        listener.onPause(new Object[]{view});
        listener.onResume(new Object[]{true});
        listener.onError(new Object[]{null, options, null});
        listener.onSuccess(new Object[0]);
        listener.onCancel(new Object[]{token});

        // The delegate keys each call by method name and keeps its argument array, so seven
        // distinct callbacks give seven entries.
        java.util.HashMap calls = listener.delegate.calls;
        assertEquals(7, calls.size());
        assertSame(panel, ((Object[]) calls.get("onStop"))[0]);
        assertSame(view, ((Object[]) calls.get("onPause"))[0]);
        assertEquals(true, ((Object[]) calls.get("onResume"))[0]);
        assertSame(options, ((Object[]) calls.get("onError"))[1]);
        assertSame(token, ((Object[]) calls.get("onCancel"))[0]);
    }

    private static String errorOutput(Throwable error) {
        // System.err is swapped for a capturing stream and restored in finally, so a throwing
        // onError cannot leave it redirected.
        PrintStream saved = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            new ErrorReporter(new TransportService()).onError(new Object[]{error});
        } finally {
            System.setErr(saved);
        }
        return captured.toString();
    }

    @Test
    public void errorHandler2PrintsAllButIoErrors() {
        // An IOException prints nothing, while any other error is printed with its message.
        assertEquals("", errorOutput(new IOException("quiet")));
        assertTrue(errorOutput(new IllegalStateException("loud")).contains("loud"));
    }

    @Test
    public void guardedHandlersReachTheSender() {
        ResponseSender sender = new ResponseSender();
        AsyncChannel channel = new AsyncChannel(null, 1);
        new VoidResultHandler(sender).completed(channel, null);
        // VoidResultHandler puts the completed channel in the sender's greeted list. WriteHandler
        // puts its attachment, the same channel, in the failed list.
        new WriteHandler(sender).completed(ByteBuffer.allocate(1), channel);
        assertEquals(1, sender.greeted.size());
        assertSame(channel, sender.greeted.get(0));
        assertSame(channel, sender.failed.get(0));
    }

    @Test
    public void guardedInvokerTurnsAThrowIntoTheFailurePath() {
        PrintStream saved = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            // A String where a channel is expected makes the handler throw ClassCastException,
            // which the guard catches and prints to System.err instead of letting completed throw.
            new VoidResultHandler(new ResponseSender()).completed("not a channel", null);
        } finally {
            System.setErr(saved);
        }
        assertTrue(captured.toString().contains("ClassCastException"));
    }

    @Test
    public void byteBufferActionFreesADirectBuffer() {
        BufferPoolMXBean direct = null;
        for (BufferPoolMXBean pool : ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class)) {
            if (pool.getName().equals("direct")) {
                direct = pool;
            }
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(1 << 20);
        // Usage is read after allocating 1 << 20, or 1,048,576 bytes, so freeing the buffer must
        // lower it by at least that much.
        long before = direct.getMemoryUsed();
        new ByteBufferAction(buffer).run();
        assertTrue(direct.getMemoryUsed() <= before - (1 << 20));
    }
}
