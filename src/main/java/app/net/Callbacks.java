/*
 * Lifecycle and outcome events, each taking its data as an Object array.
 */
package app.net;

public interface Callbacks {
    void onStart(Object[] args);

    void onStop(Object[] args);

    void onPause(Object[] args);

    void onResume(Object[] args);

    void onError(Object[] args);

    void onSuccess(Object[] args);

    void onCancel(Object[] args);
}
