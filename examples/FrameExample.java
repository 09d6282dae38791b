/*
 * Round-trips one frame through a 64-byte buffer. writeOptionalBuffer puts a six-byte header and
 * the five payload bytes, and flip turns the buffer for reading. parseFrame then returns a
 * BufferedFrame because the type byte is 6. Each command-line argument is then resolved with
 * getByName and tested with isSpecialAddress.
 */
import app.net.FrameWriter;
import app.net.BufferedFrame;
import app.net.FrameParser;
import app.net.IpAddresses;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/* Writes a frame with FrameWriter, reads it back with FrameParser, and checks the addresses given. */
public class FrameExample {
    public static void main(String[] args) throws Exception {
        ByteBuffer frame = ByteBuffer.allocate(64);
        FrameWriter.writeOptionalBuffer(new Object[]{frame, true, ByteBuffer.wrap("hello".getBytes(StandardCharsets.UTF_8))});
        frame.flip();
        BufferedFrame read = (BufferedFrame) FrameParser.parseFrame(new Object[]{frame});
        System.out.println("frame type " + read.encode(new Object[0]) + ", compressed " + read.compressed
                + ", payload \"" + StandardCharsets.UTF_8.decode(read.payload) + "\"");
        for (String address : args) {
            System.out.println(address + " special: " + IpAddresses.isSpecialAddress(InetAddress.getByName(address)));
        }
    }
}
