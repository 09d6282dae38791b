/*
 * Holds frame flag bits and tests one bit per method: 0x01 end stream, 0x04 end headers, 0x08
 * padded and 0x20 priority. encode returns type tag 1, and the int constructor ignores its
 * argument.
 */
package app.net;

public class Flags implements Encoder {

    public String name;
    public int flags;
    public boolean endStream;
    public boolean closed;

    @Override
    public byte encode(Object[] args) {
        return 1;
    }

    public boolean isEndHeaders(Object[] args) {
        return (flags & 0x04) == 4;
    }

    public boolean isPadded(Object[] args) { return (flags & 0x08) == 8; }

    public boolean hasPriority(Object[] args) { return (flags & 0x20) == 32; }

    public boolean isEndStream(Object[] args) {
        return (flags & 0x01) == 1;
    }

    public Flags() {}

    public Flags(int i) {}
}
