package app.net;

import java.io.IOException;

public class ErrorHandler2 implements Callback3 {

    @Override
    public void onComplete(Object[] args) {
        Throwable err = (Throwable) args[0];

        if (err instanceof IOException) {
            return;
        }

        if (err instanceof Exception) {
            err.printStackTrace();
        }
    }

    public final TransportService delegate;

    public ErrorHandler2(TransportService receiver) {
        delegate = receiver;
    }
}
