/*
 * Base IOException type for this package's client errors, holding only a message.
 */
package app.net;

import java.io.IOException;

public class BaseClientException extends IOException {
    public static boolean enabled;

    public BaseClientException(String message) {
        super(message);
    }
}
