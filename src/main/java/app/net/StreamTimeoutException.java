/*
 * An IOException that carries only its message; the int argument is dropped.
 */
package app.net;

import java.io.IOException;

public class StreamTimeoutException extends IOException {
    public StreamTimeoutException(String message, int i) {
        super(message);
    }
}
