/*
 * Queues a frame's bytes for sending on a connection. process unpacks a buffer and a stream, and
 * writeFrame parses the buffer into a frame and requires the BufferFrame tag. It then logs the
 * frame and copies its bytes into the connection's write buffer. Last, it records the write start
 * time and adds OP_WRITE to the selection key, so the selector reports the channel as writable.
 * MESSAGES comes from the static block and supplies the log text and the error text.
 */
package app.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.logging.Level;

public class ChannelWriter extends ErrorHandler {

    public static final String[] MESSAGES;
    public final NetConnection channel;

    static {
        // Splits the encoded string into length-prefixed parts and unmasks each part.
        String[] decoded = new String[2];
        // The first part's length is the char value of '0', which is 48; every later length is the
        // char found just after the previous part.
        char length = '0';
        int end = -1;
        int index = 0;
        while (true) {
            int start = end + 1;
            end = length + start;
            char[] chars = "".substring(start, end).toCharArray();
            for (int j = 0, len = chars.length; j < len; j++) {
                int keyIndex = j % 7;
                chars[j] = (char) (chars[j]
                        ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 81 : 54 : 35 : 50 : 57 : 70 : 80));
            }
            decoded[index++] = CharArrayStrings.internChars(chars);
            // Decoding stops once a part ends at or past index 93.
            if (end >= 93) {
                break;
            }
            length = "".charAt(end);
        }
        MESSAGES = decoded;
    }

    public ChannelWriter(NetConnection channel) {
        super(channel);
        this.channel = channel;
    }

    @Override
    public void process(Object[] args) throws IOException {
        ByteBuffer data = (ByteBuffer) args[0];
        AsyncChannel stream = (AsyncChannel) args[1];

        writeFrame(new Object[]{data, stream});
    }

    public void writeFrame(Object[] args) throws IOException {
        final ByteBuffer input = (ByteBuffer) args[0];
        final AsyncChannel stream = (AsyncChannel) args[1];

        if (NetConnection.isClosed(new Object[]{channel})) {
            return;
        }

        Encoder parsed = FrameParser.parseFrame(new Object[]{input});

        // encode works as a type tag, and 2 is what BufferFrame returns, so the cast below is
        // reached only for that type; any other frame raises StreamException.
        if (parsed.encode(new Object[0]) != 2) {
            throw new StreamException(MESSAGES[1], 0);
        }

        final BufferFrame frame = (BufferFrame) parsed;

        NetConnection.logWith(new Object[]{channel,
                ConnectionHandler.LOG,
                Level.FINE,
                MESSAGES[0],
                new Object[]{NetConnection.getHost(new Object[]{channel}), stream.getId(new Object[0]), frame.buffer.limit()}
        });

        // ByteBuffer.put copies the frame's remaining bytes and advances the positions of both
        // buffers; it throws BufferOverflowException when the write buffer has less room.
        NetConnection.getWriteBuffer(new Object[]{channel}).put(frame.buffer);

        NetConnection.setWriteStartTime(new Object[]{channel, System.currentTimeMillis()});
        // OR keeps any interest bits already set. The bytes are queued before this, so the
        // write-ready event finds data to send.
        NetConnection.getSelectionKey(new Object[]{channel}).interestOps(NetConnection.getSelectionKey(new Object[]{channel}).interestOps() | SelectionKey.OP_WRITE);
    }

    /**
     * The tag argument is ignored; this delegates to the single-argument constructor.
     */
    public ChannelWriter(NetConnection channel, AccessTag tag) {
        this(channel);
    }
}
