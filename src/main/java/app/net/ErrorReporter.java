/*
 * IOExceptions are dropped silently and other Exceptions are printed with their stack trace.
 * Errors are neither printed nor rethrown, and delegate is only stored.
 */
package app.net;

import java.io.IOException;

public class ErrorReporter implements ErrorCallback {

    @Override
    public void onError(Object[] args) {
        Throwable err = (Throwable) args[0];

        if (err instanceof IOException) {
            return;
        }

        if (err instanceof Exception) {
            err.printStackTrace();
        }
    }

    public final TransportService delegate;

    public ErrorReporter(TransportService receiver) {
        delegate = receiver;
    }
}
