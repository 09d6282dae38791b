/*
 * Takes the connection's next stream id, advances the counter by two and registers the new
 * AsyncChannel in the streams map before the listener hears of it; if the connection is closed,
 * the listener instead fails with the stored failure.
 */
package app.net;

/* On the loop: opens a stream of our own and hands it to the listener. */
public class NewStreamTask implements Runnable {
    public final MuxConnection connection;
    public final ConnectionListener listener;

    public NewStreamTask(MuxConnection connection, ConnectionListener listener) {
        this.connection = connection;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (MuxConnection.isClosed(new Object[]{connection})) {
            listener.failed(MuxConnection.getFailure(new Object[]{connection}), null);
            return;
        }
        int id = MuxConnection.getNextStreamId(new Object[]{connection});
        // Stepping by two keeps every id opened here at the same parity, for example 3, 5, 7.
        MuxConnection.setNextStreamId(new Object[]{connection, id + 2});
        AsyncChannel stream = new AsyncChannel(connection, id);
        MuxConnection.getStreams(new Object[]{connection}).put(id, stream);
        listener.completed(stream, null);
    }
}
