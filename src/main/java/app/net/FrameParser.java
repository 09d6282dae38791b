/*
 * parseFrame decodes one frame, leaves the input at the next one, and picks the result type from
 * the type byte. readDescriptor decodes the tag fields of a type-3 payload. Example: the bytes
 * 0,0,0,5, then 6, then 1, then "hello" give a BufferedFrame with compressed true and a 5-byte
 * payload.
 */
package app.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/* Reads one frame as FrameWriter writes it: [length:4][type:1][extra:1][payload]. */
public class FrameParser {

    public static Encoder parseFrame(Object[] args) throws IOException {
        ByteBuffer input = (ByteBuffer) args[0];
        int length = input.getInt();
        byte type = input.get();
        byte extra = input.get();
        // The payload is a slice limited to length, and a length past the bytes left throws. input
        // is advanced past the payload before the type is checked, so even an unknown type
        // consumes its frame.
        ByteBuffer payload = input.slice();
        payload.limit(length);
        input.position(input.position() + length);

        switch (type) {
            case 1: {
                Flags flags = new Flags();
                flags.flags = extra;
                return flags;
            }
            case 2:
                return new BufferFrame(payload, extra);
            case 3:
                return readDescriptor(new Object[]{payload});
            case 4: {
                HashMap values = new HashMap();
                // Each setting is a 2-byte id and a 4-byte value. A later duplicate id replaces
                // the earlier one, and a payload that is not a multiple of 6 bytes throws
                // BufferUnderflowException.
                while (payload.hasRemaining()) {
                    values.put(payload.getShort(), payload.getInt());
                }
                return new Settings(values);
            }
            case 6:
                return new BufferedFrame(extra != 0, length == 0 ? null : payload);
            default:
                throw new StreamException("unknown frame type " + type, 0);
        }
    }

    /* Reads back the tagged fields that FrameWriter.writeHeaders writes: [tag:1][length:2][value]. */
    public static Descriptor readDescriptor(Object[] args) {
        ByteBuffer payload = (ByteBuffer) args[0];
        Descriptor descriptor = new Descriptor();
        while (payload.hasRemaining()) {
            byte tag = payload.get();
            byte[] value = new byte[payload.getShort()];
            payload.get(value);
            // Unknown tags are read and skipped.
            switch (tag) {
                case 2:
                    descriptor.items = new ArrayList(Arrays.asList(new String(value).split(",")));
                    break;
                case 3:
                    descriptor.label = new String(value);
                    break;
                case 4:
                    descriptor.count = ByteBuffer.wrap(value).getInt();
                    break;
                case 5:
                    descriptor.index = ByteBuffer.wrap(value).getInt();
                    break;
            }
        }
        return descriptor;
    }
}
