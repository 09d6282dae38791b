/*
 * Frame that carries a raw ByteBuffer and a type byte; encode returns 2 as its type tag whatever
 * the arguments.
 */
package app.net;

import java.nio.ByteBuffer;

public class BufferFrame implements Encoder {

    @Override
    public byte encode(Object[] args) {
        return 2;
    }

    public ByteBuffer buffer;
    public byte type;

    public BufferFrame(ByteBuffer buffer, byte type) {
        this.buffer = buffer;
        this.type = type;
    }
}
