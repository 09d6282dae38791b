/*
 * A callback pair, onSuccess and onError, each taking an Object array.
 */
package app.net;

public interface ResultHandler {
    void onSuccess(Object[] args);

    void onError(Object[] args);
}
