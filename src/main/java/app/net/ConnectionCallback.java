/*
 * Adapts connection results to a ConnectionHandler. completed treats its first argument as the
 * channel: it dispatches that channel to the session and then completes the session. failed
 * reports its first argument to the session as the cause.
 */
package app.net;

public class ConnectionCallback implements ConnectionListener {
    public final ConnectionHandler session;

    @Override
    public void failed(Object[] args) {
        this.finishError(args);
    }

    @Override
    public void completed(Object[] args) {
        this.finishSuccess(args);
    }

    public void finishSuccess(Object[] args) {
        AsyncChannel channel = (AsyncChannel) args[0];
        // The channel is handed to the session before complete is called on it.
        ConnectionHandler.dispatchTo(new Object[]{this.session, channel});
        ConnectionHandler.complete(new Object[]{this.session});
    }

    public void finishError(Object[] args) {
        Throwable cause = (Throwable) args[0];
        ConnectionHandler.reportErrorTo(new Object[]{this.session, cause});
    }

    public ConnectionCallback(ConnectionHandler session) {
        this.session = session;
    }
}
