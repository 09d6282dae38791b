/*
 * A sized byte view. allocate and wrap both return a ByteBufferView over a java.nio buffer, with
 * capacity copied from that buffer.
 */
package app.net;

import java.nio.ByteBuffer;

public abstract class ByteBufferBase {
    public int capacity;

    /**
     * base and offset are ignored; only size is kept as capacity.
     */
    public ByteBufferBase(Object base, int offset, int size) {
        this.capacity = size;
    }

    public int size(Object[] args) {
        return capacity;
    }

    public static ByteBufferBase allocate(Object... args) {
        int size = (Integer) args[0];
        return view(ByteBuffer.allocate(size));
    }

    /* {byte[]} wraps the whole array, {byte[], offset, length} a part of it. */
    public static ByteBufferBase wrap(Object... args) {
        // With more than one argument, both offset and length must be given. Example: a 10-byte
        // array with offset 2 and length 5 gives a view of capacity 5 whose index 0 is array byte
        // 2, because slice rebases the window.
        byte[] bytes = (byte[]) args[0];
        int offset = args.length > 1 ? (Integer) args[1] : 0;
        int length = args.length > 1 ? (Integer) args[2] : bytes.length;
        return view(ByteBuffer.wrap(bytes, offset, length).slice());
    }

    private static ByteBufferView view(ByteBuffer buffer) {
        ByteBufferView view = new ByteBufferView();
        view.buffer = buffer;
        view.capacity = buffer.capacity();
        return view;
    }

    public abstract int getInt(Object[] args);

    public abstract byte getByte(Object[] args);

    public abstract short getShort(Object[] args);

    public abstract void copyFrom(Object[] args);

    public abstract void putBuffer(Object[] args);

    public abstract void putBytes(Object[] args);

    public abstract boolean isHeap(Object[] args);

    public abstract ByteBuffer slice(Object[] args);

    public abstract long getLong(Object[] args);
}
