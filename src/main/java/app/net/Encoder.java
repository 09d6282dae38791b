/*
 * Yields a frame type byte; Descriptor's implementation returns 3.
 */
package app.net;

public interface Encoder {
    byte encode(Object[] args);
}
