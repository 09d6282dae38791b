/*
 * A callback with one method, onReady, which takes its arguments as an Object array.
 */
package app.net;

public interface KeyHandler {
    void onReady(Object[] args);
}
