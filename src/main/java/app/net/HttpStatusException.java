/*
 * An IOException that carries a status code, with a message such as "status 404".
 */
package app.net;

import java.io.IOException;

public class HttpStatusException extends IOException {
    public final int statusCode;

    public HttpStatusException(int statusCode) {
        super("status " + statusCode);
        this.statusCode = statusCode;
    }
}
