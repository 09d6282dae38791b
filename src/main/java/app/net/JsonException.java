/*
 * A checked exception that only wraps a cause, such as an org.json error.
 */
package app.net;

public class JsonException extends Exception {
    public JsonException(Throwable cause) {
        super(cause);
    }
}
