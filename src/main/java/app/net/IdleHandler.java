/*
 * A callback with one method, onIdle, which takes its arguments as an Object array.
 */
package app.net;

public interface IdleHandler {
    void onIdle(Object[] args);
}
