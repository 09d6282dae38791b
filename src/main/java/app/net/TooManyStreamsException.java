/*
 * An IOException whose constructor keeps the message and ignores its int argument.
 */
package app.net;

import java.io.IOException;

public class TooManyStreamsException extends IOException {
    public TooManyStreamsException(String message, int i) {
        super(message);
    }
}
