/*
 * An interface with takeSource, which returns a ByteBufferBase, and a no-argument close.
 */
package app.net;

public interface Stream {
    ByteBufferBase takeSource(Object... args);

    void close();
}
