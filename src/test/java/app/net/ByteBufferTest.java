/*
 * Exercises ByteBufferBase reads, writes, wrapping, slicing and copying, and the one-time
 * hand-over of BufferedSource.
 */
package app.net;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ByteBufferTest {

    @Test
    public void allocateReadsWhatIsPut() {
        ByteBufferBase buffer = ByteBufferBase.allocate(16);
        assertEquals(16, buffer.size(new Object[0]));
        buffer.putBytes(new Object[]{0, new byte[]{0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 9}, 0, 12});
        // Reads are big-endian: the short at 2 is the bytes 1 2 and the int at 0 is the bytes 0 0
        // 1 2, so both are 0x0102, and the long at 4 ends in 9.
        assertEquals(0x0102, buffer.getShort(new Object[]{2}));
        assertEquals(0x0102, buffer.getInt(new Object[]{0}));
        assertEquals(9L, buffer.getLong(new Object[]{4}));
        assertEquals(9, buffer.getByte(new Object[]{11}));
        assertTrue(buffer.isHeap(new Object[0]));
    }

    @Test
    public void wrapTakesTheWholeArrayOrAPart() {
        byte[] bytes = {5, 6, 7, 8, 9};
        assertEquals(5, ByteBufferBase.wrap(bytes).size(new Object[0]));
        // wrap(bytes, 1, 3) views the values 6, 7 and 8, so index 0 reads 6, and slice(1, 2), a
        // start and a length, gives 7 and 8.
        ByteBufferBase part = ByteBufferBase.wrap(bytes, 1, 3);
        assertEquals(3, part.size(new Object[0]));
        assertEquals(6, part.getByte(new Object[]{0}));
        assertEquals(ByteBuffer.wrap(new byte[]{7, 8}), part.slice(new Object[]{1, 2}));
    }

    @Test
    public void copyFromTakesBytesOfAnotherView() {
        ByteBufferBase source = ByteBufferBase.wrap(new byte[]{1, 2, 3, 4});
        ByteBufferBase target = ByteBufferBase.allocate(4);
        // Puts source bytes 2 and 3 (values 3 and 4) at target offsets 1 and 2 and leaves both
        // ends at 0.
        target.copyFrom(new Object[]{1, source, 2, 2});
        assertEquals(ByteBuffer.wrap(new byte[]{0, 3, 4, 0}), target.slice(new Object[]{0, 4}));

        ByteBuffer direct = ByteBuffer.allocateDirect(2).put(new byte[]{7, 8});
        direct.flip();
        // putBuffer also reads from a direct buffer, which has no accessible backing array.
        target.putBuffer(new Object[]{0, direct, 2});
        assertEquals(7, target.getByte(new Object[]{0}));
        assertEquals(8, target.getByte(new Object[]{1}));
    }

    @Test
    public void bufferedSourceHandsItsBufferOnceAndRefusesNull() {
        BufferedSource source = new BufferedSource(new byte[]{1, 2});
        ByteBufferBase first = source.takeSource();
        assertEquals(2, first.size(new Object[0]));
        assertNull(source.takeSource());
        try {
            new BufferedSource(null, 0, 0);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
