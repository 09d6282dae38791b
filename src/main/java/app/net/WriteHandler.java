/*
 * Invoker for a buffer and a channel. execute unpacks both and hands them to writeFrame, which
 * calls ResponseSender.sendError with the stored handler and that channel.
 */
package app.net;

import java.nio.ByteBuffer;

public class WriteHandler extends GuardedInvoker {
    public final ResponseSender handler;

    /**
     * The same handler goes to the superclass and to the field that writeFrame reads.
     */
    public WriteHandler(ResponseSender handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void execute(Object[] args) throws Throwable {
        ByteBuffer buf = (ByteBuffer) args[0];
        AsyncChannel channel = (AsyncChannel) args[1];
        writeFrame(new Object[] {buf, channel});
    }

    public void writeFrame(Object[] args) {
        ByteBuffer buffer = (ByteBuffer) args[0];
        AsyncChannel channel = (AsyncChannel) args[1];
        ResponseSender.sendError(new Object[]{handler, channel});
    }
}
