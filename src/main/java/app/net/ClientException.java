/*
 * A BaseClientException with a message; the int argument is dropped.
 */
package app.net;

public class ClientException extends BaseClientException {
    public ClientException(String message, int i) {
        super(message);
    }
}
