/*
 * An IOException with a message; the constructor's int argument is not stored.
 */
package app.net;

import java.io.IOException;

public class StreamException extends IOException {
    public StreamException(String message, int i) {
        super(message);
    }
}
