/*
 * Pulls bytes from a Stream one buffer at a time and decodes MessagePack-style values: booleans,
 * and integers in fixint, 8-, 16-, 32- and 64-bit forms. currentBuffer and position mark the read
 * point. readByte and takeBuffer move that point and call advanceBuffer, which asks nextBuffer for
 * the next source buffer. Multi-byte reads call takeBuffer, then read at lastOffset from the
 * buffer it returns, so the two steps must stay paired. totalRead counts bytes of buffers already
 * left, and close adds the part of the current one read so far.
 */
package app.net;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.CodingErrorAction;

public class StreamDecoder implements Closeable {

    public static final boolean checked = true;
    public final int maxDepth;
    public static final ByteBufferBase emptyBuffer;
    public final boolean failOnEmpty;
    public final boolean skipUnknown;
    public long totalRead;
    public int lastOffset;
    public final int bufferSize;
    /**
     * Eight bytes is the largest count asked of takeBuffer, by readFixed64, so a value split
     * across buffers fits here.
     */
    public final ByteBufferBase scratch = ByteBufferBase.allocate(new Object[]{8});
    public int position;
    public Stream source;
    /**
     * Starts empty, so the first read fetches a buffer from the source at once.
     */
    public ByteBufferBase currentBuffer = emptyBuffer;

    public static final String[] messages;
    public final CodingErrorAction malformedAction;
    public final CodingErrorAction unmappableAction;

    static {
        // Splits two encoded strings into length-prefixed parts and unmasks each part.
        String[] decoded = new String[5];
        String encoded = "";
        int limit = 46;
        int end = -1;
        // The first part is 7 chars long. Each later length is the char right after the previous
        // part, which start = end + 1 then skips.
        int length = 7;
        int index = 0;
        boolean secondPart = false;
        while (true) {
            int start = end + 1;
            char[] chars = encoded.substring(start, start + length).toCharArray();
            for (int j = 0, len = chars.length; j < len; j++) {
                int keyIndex = j % 7;
                chars[j] = (char) ((keyIndex != 0
                        ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 29 : 43 : 83 : 69 : 30 : 50 : 113) ^ chars[j]);
            }
            decoded[index++] = CharArrayStrings.internChars(chars);
            end = start + length;
            // Below the limit another part follows. At the limit, the first string switches to the
            // second, with limit 78 and first length 26, and reaching the limit in the second
            // string ends the loop.
            if (end < limit) {
                length = encoded.charAt(end);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            limit = 78;
            end = -1;
            length = 26;
            secondPart = true;
        }
        messages = decoded;
        // This zero-length buffer is the value of currentBuffer both at the start and after close.
        emptyBuffer = ByteBufferBase.wrap(new Object[]{new byte[0]});
    }

    public static ConstraintException longOverflow(Object[] params) {
        // Wraps the whole signed 64-bit value, which readInt found outside the int range.
        return new ConstraintException(BigInteger.valueOf(((Long) params[0])));
    }

    public static ConstraintException unsignedLongOverflow(Object[] args) {
        // Reads the 64-bit pattern as unsigned, so -1 becomes 18446744073709551615.
        return new ConstraintException(new BigInteger(Long.toUnsignedString((Long) args[0])));
    }

    public static BaseClientException newDecodeException(Object[] params) {
        String msg = (String) params[0];
        int code = ((Integer) params[1]).intValue();
        ValueType type = ValueType.fromCode(new Object[]{code});

        // An unknown code gets the short message with only msg; a known one also names its
        // category.
        if (type == ValueType.INVALID) {
            return new ConfigurationException(String.format(messages[4], msg), 0);
        } else {
            String desc = type.getCategory(new Object[0]).name();
            // Keeps the first letter and lowercases the rest, so a name ABC becomes Abc.
            desc = desc.substring(0, 1) + desc.substring(1).toLowerCase();

            // The code goes in as a byte, so the message shows the signed byte value.
            return new ClientException(String.format(messages[2], msg, desc, (byte) code), 0);
        }
    }

    public static ConstraintException unsignedIntOverflow(Object[] args) {
        int val = (int) args[0];
        // readInt passes only negative values, whose top bit is set. Masking to 31 bits and adding
        // 2^31 gives the unsigned value: -1 becomes 2147483647 + 2147483648 = 4294967295.
        return new ConstraintException(BigInteger.valueOf((val & 0x7fffffffl) + 0x80000000l));
    }

    public int readInt(Object[] args) throws IOException {
        byte b = readByte(new Object[0]);

        // Bytes that MessagePackChecks.isFixint accepts hold the value themselves, with no payload
        // following.
        if (MessagePackChecks.isFixint(new Object[]{(int) b})) {
            return (int) b;
        }

        switch (b) {
            default: {
                // Any other leading byte is rejected, and the byte is passed on for the message.
                throw newDecodeException(new Object[]{messages[0], (int) b});
            }
            // -52 is 0xCC as an unsigned byte. Masking with 0xff reads the next byte unsigned, so
            // 0xFF gives 255 rather than -1.
            case -52: {
                return readByte(new Object[0]) & 0xff;
            }
            // 0xCD: a 16-bit unsigned value, masked so 0xFFFF gives 65535.
            case -51: {
                return readFixed16(new Object[0]) & 0xffff;
            }
            // 0xCE: a 32-bit unsigned value; a negative int here means it exceeds
            // Integer.MAX_VALUE.
            case -50: {
                int v = readFixed32(new Object[0]);
                if (v < 0) {
                    throw unsignedIntOverflow(new Object[]{v});
                }
                return v;
            }
            // 0xCF: a 64-bit unsigned value. A negative long means it is above Long.MAX_VALUE, and
            // anything over Integer.MAX_VALUE would not fit.
            case -49: {
                long value = readFixed64(new Object[0]);
                if (value < 0 || value > Integer.MAX_VALUE) {
                    throw unsignedLongOverflow(new Object[]{value});
                }
                return (int) value;
            }
            // 0xD0 to 0xD2 are signed 8-, 16- and 32-bit values whose casts sign-extend, so none
            // can overflow an int.
            case -48: {
                return (int) readByte(new Object[0]);
            }
            case -47: {
                return (int) readFixed16(new Object[0]);
            }
            case -46: {
                return readFixed32(new Object[0]);
            }
            // 0xD3: a signed 64-bit value, accepted only within the int range.
            case -45: {
                long value = readFixed64(new Object[0]);
                if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
                    throw longOverflow(new Object[]{value});
                }
                return (int) value;
            }
        }
    }

    public final void advanceBuffer(Object[] args) throws IOException {
        currentBuffer = nextBuffer(new Object[0]);
        // The new buffer is read from its first byte.
        position = 0;
    }

    public final int readFixed32(Object[] args) throws IOException {
        ByteBufferBase buffer = takeBuffer(new Object[]{4});
        return buffer.getInt(new Object[]{lastOffset});
    }

    // Returns a buffer holding the next count bytes, starting at lastOffset;
    // bytes spanning several source buffers are gathered into scratch.
    public final ByteBufferBase takeBuffer(Object[] args) throws IOException {
        int count = (int) args[0];
        boolean enabled = BaseClientException.enabled;

        int size = currentBuffer.size(new Object[0]);
        int remaining = size - position;

        // Fast path: all the bytes are in currentBuffer, which is returned as is with lastOffset
        // at the old position.
        if (remaining >= count) {
            lastOffset = position;
            position += count;

            return currentBuffer;
        } else {
            int startValue = 0;

            // Example: size 10, position 8 and count 4 leave remaining 2. Those two bytes go to
            // scratch[0..1] and count drops to 2.
            if (remaining > 0) {
                startValue = remaining;
                scratch.copyFrom(new Object[]{0, currentBuffer, position, remaining});
                count -= remaining;
            }

            do {
                advanceBuffer(new Object[0]);

                int chunkSize = currentBuffer.size(new Object[0]);

                // Continuing the example, a next buffer of 5 bytes covers count 2, so its first
                // two bytes land at scratch[2..3] and position becomes 2.
                if (chunkSize >= count) {
                    scratch.copyFrom(new Object[]{startValue, currentBuffer, 0, count});
                    position = count;
                    break;
                }

                // A next buffer that is too small is copied whole, and the write offset in scratch
                // moves past it.
                scratch.copyFrom(new Object[]{startValue, currentBuffer, 0, chunkSize});
                count -= chunkSize;
                startValue += chunkSize;

            } while (!enabled);

            // Values assembled in scratch start at its offset 0, since the first copy into it is
            // made at 0.
            lastOffset = 0;

            return scratch;
        }
    }

    public final long readFixed64(final Object[] args) throws IOException {
        ByteBufferBase buffer = takeBuffer(new Object[]{8});
        return buffer.getLong(new Object[]{lastOffset});
    }

    public boolean readBoolean(Object[] args) throws IOException {
        byte b = readByte(new Object[0]);

        // -62 and -61 are 0xC2 and 0xC3, the false and true markers; any other byte is an error.
        if (b == -62) {
            return false;
        } else if (b == -61) {
            return true;
        } else {
            throw newDecodeException(new Object[]{messages[1], (int) b});
        }
    }

    public final byte readByte(Object[] args) throws IOException {
        // Fast path while unread bytes remain in currentBuffer.
        if (currentBuffer.size(new Object[0]) > position) {
            byte value = currentBuffer.getByte(new Object[]{position});
            position++;

            return value;
        }

        advanceBuffer(new Object[0]);

        if (currentBuffer.size(new Object[0]) > 0) {
            byte value = currentBuffer.getByte(new Object[]{0});
            position = 1;

            return value;
        }

        // An empty buffer from the source yields no byte, so this fetches again. The recursion
        // ends when a buffer has data or nextBuffer throws at the end of the source.
        return readByte(new Object[0]);
    }

    public final ByteBufferBase nextBuffer(Object[] args) throws IOException {
        ByteBufferBase buf = source.takeSource(new Object[0]);

        // A null from the source means no more input, reported as GenericClientException.
        if (buf == null) {
            throw new GenericClientException();
        }

        if (!checked && currentBuffer == null) {
            throw new AssertionError();
        }

        // Adds the size of the buffer being left, not the new one, so totalRead counts only
        // buffers fully passed.
        totalRead += currentBuffer.size(new Object[0]);

        return buf;
    }

    public final short readFixed16(Object[] args) throws IOException {
        ByteBufferBase buffer = takeBuffer(new Object[]{2});
        return buffer.getShort(new Object[]{lastOffset});
    }

    public StreamDecoder(Stream str, CodecOptions opts) {
        boolean enabled = BaseClientException.enabled;
        // A null stream throws NullPointerException with messages[3] before any option is read.
        this.source = java.util.Objects.requireNonNull(str, messages[3]);
        this.skipUnknown = opts.isEnabled(new Object[0]);
        this.failOnEmpty = opts.isStrict(new Object[0]);
        malformedAction = opts.getEncoderAction(new Object[0]);
        unmappableAction = opts.getDecoderAction(new Object[0]);
        bufferSize = opts.getMaxLength(new Object[0]);
        maxDepth = opts.getChunkSize(new Object[0]);
        if (AsyncChannel.debugEnabled) {
            BaseClientException.enabled = !enabled;
        }
    }

    @Override
    public void close() throws IOException {
        // nextBuffer counts only buffers it replaces, so the bytes read from the current one are
        // added here. Resetting to emptyBuffer and position 0 makes any later read ask the source
        // again.
        totalRead += position;
        currentBuffer = emptyBuffer;
        position = 0;
        source.close();
    }

}
