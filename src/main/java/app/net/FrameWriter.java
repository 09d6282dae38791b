/*
 * Writes the six-byte header [length:4][type:1][extra:1] and the frames FrameParser reads.
 * writeFixedHeader writes relative to the position and advances it; putHeader writes at absolute
 * indexes and leaves it. Type and extra are cast to byte, so only their low 8 bits survive.
 */
package app.net;

import java.nio.ByteBuffer;

public class FrameWriter {
    public static void writeHeaderWithLength(Object[] args) {
        ByteBuffer buffer = (ByteBuffer) args[0];
        Integer position = (Integer) args[1];

        // The header takes 6 bytes: a 4-byte length and two single bytes.
        int payloadSize = buffer.remaining() - 6;
        // Example: position 0 and limit 20 give length 14, type 2, extra 0.
        putHeader(new Object[]{buffer, position, payloadSize, 2, 0});
    }

    public static void putHeader(Object[] args) {
        ByteBuffer buffer = (ByteBuffer) args[0];
        int position = (int) args[1];
        int length = (int) args[2];
        int type = (int) args[3];
        int extra = (int) args[4];

        buffer.putInt(position, length);
        buffer.put(position + 4, (byte) type);
        buffer.put(position + 5, (byte) extra);
    }

    public static void writeBuffer(Object[] args) {
        ByteBuffer buffer = (ByteBuffer) args[0];
        ByteBuffer source = (ByteBuffer) args[1];
        Integer streamId = (Integer) args[2];

        int limit = source.remaining();
        // Type 0, with the stream id as extra, so id 300 is stored as 44.
        writeFixedHeader(new Object[]{buffer, limit, 0, streamId});
        buffer.put(source);
    }

    public static void writeOptionalBuffer(Object[] args) {
        ByteBuffer buffer = (ByteBuffer) args[0];
        boolean flag = (Boolean) args[1];
        ByteBuffer source = (ByteBuffer) args[2];

        int dataSize = source != null ? source.remaining() : 0;

        // Type 6, with extra 1 when flag is set. A null source writes length 0, which FrameParser
        // returns as a null payload. "hello" takes 11 bytes in all.
        writeFixedHeader(new Object[]{buffer, dataSize, 6, flag ? 1 : 0});

        if (source != null) {
            buffer.put(source);
        }
    }

    public static void writeHeaders(Object[] args) {
        ByteBuffer buffer = (ByteBuffer) args[0];
        Descriptor descriptor = (Descriptor) args[1];

        boolean flag = Settings.parityFlag;

        // Length 0 is a placeholder patched at the end, so the header must start at index 0 of the
        // buffer.
        writeFixedHeader(new Object[]{buffer,
                0,
                (int) descriptor.encode(new Object[0]),
                0
        });

        int count;
        done:
        {
            if (descriptor.items != null && descriptor.items.size() > 0) {
                buffer.put((byte) 2);

                StringBuilder sb = new StringBuilder();
                int size = descriptor.items.size();

                int i = 0;

                while (i < size) {
                    sb.append((String) descriptor.items.get(i));
                    // When parityFlag is set, the loop ends after the first item and count becomes
                    // that index, 0. Control then leaves the block, so neither the joined items'
                    // length and bytes nor the label follows tag 2, and the count field is
                    // skipped.
                    if (flag) {
                        count = i;
                        break done;
                    }
                    if (i < size - 1) {
                        sb.append(",");
                    }

                    i++;
                    if (flag) {
                        break;
                    }
                }

                // Items are joined with commas, so ["a", "b"] becomes "a,b", 3 bytes, after a
                // 2-byte length.
                buffer.putShort((short) sb.toString().getBytes().length);
                buffer.put(sb.toString().getBytes());
            }

            if (descriptor.label != null) {
                buffer.put((byte) 3);
                buffer.putShort((short) descriptor.label.getBytes().length);
                buffer.put(descriptor.label.getBytes());
            }

            count = descriptor.count;
        }

        // Count and index are written only when positive; a field left out reads back as 0.
        if (count > 0) {
            buffer.put((byte) 4);
            buffer.putShort((short) 4);
            buffer.putInt(descriptor.count);
        }

        if (descriptor.index > 0) {
            buffer.put((byte) 5);
            buffer.putShort((short) 4);
            buffer.putInt(descriptor.index);
        }

        // Example: a descriptor with only the label "ab" writes 5 field bytes after the header, so
        // position 11 gives length 5.
        buffer.putInt(0, buffer.position() - 6);

        // With debugEnabled, parityFlag flips after each call, so successive calls alternate
        // between the two item paths.
        if (AsyncChannel.debugEnabled) {
            Settings.parityFlag = !flag;
        }

    }

    public static void writeFixedHeader(Object[] args) {
        ByteBuffer buffer = (ByteBuffer) args[0];
        int length = (int) args[1];
        int type = (int) args[2];
        int extra = (int) args[3];

        buffer.putInt(length);

        buffer.put((byte) type);
        buffer.put((byte) extra);
    }

}
