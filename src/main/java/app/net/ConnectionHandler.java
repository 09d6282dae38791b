/*
 * Static helpers read and set state and busy. start asks the connection for a stream through a
 * ConnectionCallback. dispatchTo and reportErrorTo pass a stream or an error to the listener with
 * a null attachment, and complete clears busy.
 */
package app.net;

import java.util.logging.Logger;

/*
 * Accepts the streams that a MuxConnection's peer opens and hands each to its listener. Each
 * settings update handed to its SettingsHandler accepts the next stream; the first is
 * accepted at creation.
 */
public class ConnectionHandler {
    public static final Logger LOG = Logger.getLogger(ConnectionHandler.class.getName());
    public static boolean inited;
    public final MuxConnection connection;
    public final ConnectionListener listener;
    /**
     * Created during field initialization, before connection and listener are assigned; the
     * constructor's completed call comes only after both are set.
     */
    public final SettingsHandler settingsHandler = new SettingsHandler(this);
    public Settings state = Settings.DEFAULT;
    public boolean busy;

    public ConnectionHandler(MuxConnection connection, ConnectionListener listener) {
        this.connection = connection;
        this.listener = listener;
        // Kept after the two assignments, so the accept this triggers finds connection and
        // listener in place.
        settingsHandler.completed(Settings.DEFAULT, null);
    }

    public static Settings getState(Object... args) {
        return ((ConnectionHandler) args[0]).state;
    }

    public static void setState(Object... args) {
        ((ConnectionHandler) args[0]).state = (Settings) args[1];
    }

    public static boolean isBusy(Object... args) {
        return ((ConnectionHandler) args[0]).busy;
    }

    public static void setBusy(Object... args) {
        ((ConnectionHandler) args[0]).busy = (Boolean) args[1];
    }

    public static void start(Object... args) {
        ConnectionHandler self = (ConnectionHandler) args[0];
        self.connection.acceptStream(new Object[]{new ConnectionCallback(self)});
    }

    public static void dispatchTo(Object... args) {
        ConnectionHandler self = (ConnectionHandler) args[0];
        self.listener.completed(args[1], null);
    }

    public static void complete(Object... args) {
        ((ConnectionHandler) args[0]).busy = false;
    }

    public static void reportErrorTo(Object... args) {
        ConnectionHandler self = (ConnectionHandler) args[0];
        self.listener.failed(args[1], null);
    }
}
