package app.net;

/* onConnected is the failure path (Throwable, attachment), onDisconnected the success path (result, attachment). */
public interface ConnectionListener {
    void onConnected(Object... args);

    void onDisconnected(Object... args);
}
