/*
 * Writes frames with FrameWriter or as raw bytes, parses them with FrameParser.parseFrame and
 * checks the frame class and fields that come back; it also checks the Settings defaults and
 * merge. The raw-byte cases show the header layout: a 4-byte length, a type byte and a flags byte,
 * then the payload.
 */
package app.net;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class FrameTest {

    private static Encoder roundTrip(ByteBuffer written) throws Exception {
        // The flip turns the written bytes into the parser's input, from 0 up to where writing
        // stopped.
        written.flip();
        return FrameParser.parseFrame(new Object[]{written});
    }

    @Test
    public void lengthFrameReadsBackAsBufferFrame() throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(9);
        // Six bytes are left free for the header in front of the three payload bytes; the flip
        // then sets position 0 and limit 9, which covers both.
        buffer.position(6);
        buffer.put(new byte[]{7, 8, 9});
        buffer.flip();
        FrameWriter.writeHeaderWithLength(new Object[]{buffer, 0});

        BufferFrame frame = (BufferFrame) FrameParser.parseFrame(new Object[]{buffer});
        assertEquals(2, frame.encode(new Object[0]));
        assertEquals(ByteBuffer.wrap(new byte[]{7, 8, 9}), frame.buffer);
    }

    @Test
    public void optionalBufferKeepsFlagAndPayloadOrNull() throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        FrameWriter.writeOptionalBuffer(new Object[]{buffer, true, ByteBuffer.wrap(new byte[]{1, 2})});
        BufferedFrame frame = (BufferedFrame) roundTrip(buffer);
        assertTrue(frame.compressed);
        assertEquals(ByteBuffer.wrap(new byte[]{1, 2}), frame.payload);

        buffer = ByteBuffer.allocate(16);
        // A null payload with the flag false comes back as null rather than as an empty buffer.
        FrameWriter.writeOptionalBuffer(new Object[]{buffer, false, null});
        frame = (BufferedFrame) roundTrip(buffer);
        assertFalse(frame.compressed);
        assertNull(frame.payload);
    }

    @Test
    public void headersReadBackAsDescriptor() throws Exception {
        Descriptor written = new Descriptor();
        written.items = Arrays.asList("a", "bc");
        written.label = "name";
        written.count = 3;
        written.index = 9;
        ByteBuffer buffer = ByteBuffer.allocate(64);
        FrameWriter.writeHeaders(new Object[]{buffer, written});

        Descriptor read = (Descriptor) roundTrip(buffer);
        assertEquals(3, read.encode(new Object[0]));
        assertEquals(Arrays.asList("a", "bc"), read.items);
        assertEquals("name", read.label);
        assertEquals(3, read.count);
        assertEquals(9, read.index);
    }

    @Test
    public void absentDescriptorFieldsStayAbsent() throws Exception {
        Descriptor written = new Descriptor();
        written.count = 5;
        ByteBuffer buffer = ByteBuffer.allocate(64);
        FrameWriter.writeHeaders(new Object[]{buffer, written});

        Descriptor read = (Descriptor) roundTrip(buffer);
        assertNull(read.items);
        // Items and label that were never set stay null rather than empty, and the unset index
        // reads as 0.
        assertNull(read.label);
        assertEquals(5, read.count);
        assertEquals(0, read.index);
    }

    @Test
    public void flagsAndSettingsFramesFromBytes() throws Exception {
        // Length 0, type 1 and flags 0x05: the two set bits read back as end-stream and
        // end-headers.
        ByteBuffer flags = ByteBuffer.allocate(6).putInt(0).put((byte) 1).put((byte) 0x05);
        Flags read = (Flags) roundTrip(flags);
        assertTrue(read.isEndStream(new Object[0]));
        assertTrue(read.isEndHeaders(new Object[0]));
        assertFalse(read.isPadded(new Object[0]));
        assertFalse(read.hasPriority(new Object[0]));
        // Flags 0x28 set the two other bits, priority and padded, while end-headers is clear.
        read = (Flags) roundTrip(ByteBuffer.allocate(6).putInt(0).put((byte) 1).put((byte) 0x28));
        assertTrue(read.hasPriority(new Object[0]) && read.isPadded(new Object[0]) && !read.isEndHeaders(new Object[0]));

        // Length 12 is two settings of 6 bytes each, a short id and an int value: id 3 reads as
        // max concurrent streams (100) and id 5 as max frame size (2048).
        ByteBuffer settings = ByteBuffer.allocate(18).putInt(12).put((byte) 4).put((byte) 0)
                .putShort((short) 3).putInt(100).putShort((short) 5).putInt(2048);
        Settings parsed = (Settings) roundTrip(settings);
        assertEquals(100, parsed.getMaxConcurrentStreams(new Object[0]));
        assertEquals(2048, parsed.getMaxFrameSize(new Object[0]));
    }

    @Test(expected = StreamException.class)
    public void unknownFrameTypeIsRefused() throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        // The parser refuses the frame that writeBuffer builds here and throws StreamException.
        FrameWriter.writeBuffer(new Object[]{buffer, ByteBuffer.wrap(new byte[]{1}), 0});
        roundTrip(buffer);
    }

    @Test
    public void settingsDefaultsMergeAndGetters() {
        Settings defaults = Settings.defaults(new Object[0]);
        // The defaults hold seven settings, including 15000 concurrent streams and an initial
        // window of 30000.
        assertEquals(7, defaults.values.size());
        assertEquals(15000, defaults.getMaxConcurrentStreams(new Object[0]));
        assertEquals(30000, defaults.getInitialWindowSize(new Object[0]));

        HashMap update = new HashMap();
        update.put((short) 4, 1000);
        update.put((short) 6, 77);
        Settings other = new Settings(update);
        // merge returns a new Settings in which the other's ids 4 and 6 override and the ids it
        // lacks keep their defaults; the last two asserts show that neither input changes.
        Settings merged = defaults.merge(new Object[]{other});

        assertEquals(1000, merged.getInitialWindowSize(new Object[0]));
        assertEquals(77, merged.getMaxHeaderListSize(new Object[0]));
        assertEquals(30000, merged.getMaxFrameSize(new Object[0]));
        assertEquals(15000, merged.getMaxConcurrentStreams(new Object[0]));
        assertEquals(30000, defaults.values.get((short) 4));
        assertEquals(2, other.values.size());
    }
}
