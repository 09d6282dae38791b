/*
 * Serves one accept request from the connection's pending-stream list; when no stream waits, the
 * listener and a deadline are stored on the connection instead of being answered now.
 */
package app.net;

import java.util.LinkedList;

/* On the loop: hands the listener the first stream that waits, or leaves it waiting until its deadline. */
public class QueuePollTask implements Runnable {
    public final MuxConnection connection;
    public final ConnectionListener listener;
    public final int timeout;

    public QueuePollTask(MuxConnection connection, ConnectionListener listener, int timeout) {
        this.connection = connection;
        this.listener = listener;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        if (MuxConnection.isClosed(new Object[]{connection})) {
            listener.failed(MuxConnection.getFailure(new Object[]{connection}), null);
            return;
        }
        LinkedList pending = MuxConnection.getPendingStreams(new Object[]{connection});
        if (!pending.isEmpty()) {
            listener.completed(pending.removeFirst(), null);
            return;
        }
        MuxConnection.setCallback(new Object[]{connection, listener});
        // A timeout of 0 or less stores deadline 0 rather than a time; for example, timeout 500 at
        // time 10000 gives 10500.
        MuxConnection.setDeadline(new Object[]{connection, timeout > 0 ? System.currentTimeMillis() + timeout : 0L});
    }
}
