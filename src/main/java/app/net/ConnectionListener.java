/*
 * In the callers shown, the attachment is the AsyncChannel involved or null.
 */
package app.net;

/* How an operation ends: failed(Throwable, attachment) or completed(result, attachment). */
public interface ConnectionListener {
    void failed(Object... args);

    void completed(Object... args);
}
