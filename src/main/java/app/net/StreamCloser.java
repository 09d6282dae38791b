/*
 * Copies one stream into another; try-with-resources closes the input even when the copy throws,
 * and the output is left open for the caller.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCloser {

    /* Copies all of the input to the output, then closes the input. */
    public static void copy(Object[] args) throws IOException {
        OutputStream output = (OutputStream) args[1];
        try (InputStream input = (InputStream) args[0]) {
            input.transferTo(output);
        }
    }
}
