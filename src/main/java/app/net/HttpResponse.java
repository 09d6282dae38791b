/*
 * Builds the start line of an HTTP response from its StatusLine and keeps the headers in the
 * headerMap that HttpMessage provides.
 */
package app.net;

public class HttpResponse extends HttpMessage {
    public final StatusLine status;

    public HttpResponse(Object status, HeaderMap headers) {
        this.status = (StatusLine) status;
        if (headers != null) {
            this.headerMap = headers;
        }
    }

    @Override
    public String buildStartLine(Object[] args) {
        return status.protocol + " " + status.statusCode + " " + status.reason + String.valueOf(lineEnding);
    }
}
