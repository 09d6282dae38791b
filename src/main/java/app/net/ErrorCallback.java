/*
 * Receives a failure as a Throwable in args[0], which is how ErrorReporter reads it.
 */
package app.net;

public interface ErrorCallback {
    void onError(Object[] args);
}
