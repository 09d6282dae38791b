/*
 * Reads and writes HTTP message heads. readResponse pulls one byte at a time from a stream. It
 * passes the first CRLF-terminated line to a supplied parser as the start line, treats later lines
 * as headers, and stops at the blank line. Instances write the start line from the subclass's
 * buildStartLine, then the header map and a CRLF, then optionally copy the input stream as the
 * body. An error-message table, a shared DefaultHeaders list and the CRLF pair are set up once at
 * class load.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class HttpMessage {
    public static final String[] error;
    public InputStream input;
    public static final ArrayList defaultHeaders;
    public static final char[] lineEnding;
    /**
     * readResponse reads the whole head only while this is zero; when it is nonzero its loop exits
     * after the first byte. StatusLine.parseLine increments it when AsyncChannel.checked is true.
     */
    public static int parseDepth;
    public String startLine;
    public HeaderMap headerMap = new HeaderMap();

    static {
        // decodes the message table, stored as length-prefixed chunks
        String[] decoded = new String[2];
        // This uses the same chunk layout as the other tables: the first length is given here, and
        // each later length sits where the previous chunk ended. Decoding stops once a chunk ends
        // at or past 39.
        char chunkLength = '\u0015';
        int end = -1;
        int count = 0;
        while (true) {
            int start = end + 1;
            end = chunkLength + start;
            char[] chars = ""
                    .substring(start, end).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[count++] = CharArrayStrings.internChars(chars);
            if (end >= 39) {
                break;
            }
            chunkLength = "".charAt(end);
        }

        error = decoded;
        defaultHeaders = new DefaultHeaders();
        lineEnding = new char[]{'\r', '\n'};
    }

    public abstract String buildStartLine(Object[] args);

    public static HttpResponse readResponse(Object[] args) throws IOException {
        InputStream stream = (InputStream) args[0];
        Operation startLineParser = (Operation) args[1];
        int flag = HttpMessage.parseDepth;
        ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();
        // Holds the last four bytes read, shifted left on each new byte, so a CR LF CR LF sequence
        // is detected without scanning the buffer.
        byte[] lastBytes = new byte[4];
        Object status = null;
        HeaderMap headers = null;

        while (true) {
            int read = stream.read();
            if (read == -1) {
                throw new EOFException();
            }
            lineBuffer.write(read);
            lastBytes[0] = lastBytes[1];
            lastBytes[1] = lastBytes[2];
            lastBytes[2] = lastBytes[3];
            lastBytes[3] = (byte) read;
            // The buffer is reset after each line, so this caps a single line: the 8193rd byte
            // without a CRLF fails the read instead of growing the buffer further.
            if (lineBuffer.size() > 8192) {
                throw new IOException(error[1]);
            }

            // an empty line (CR LF CR LF) ends the head
            if (lastBytes[0] == 13 && lastBytes[1] == 10 && lastBytes[2] == 13 && lastBytes[3] == 10) {
                // With flag zero the head ends here, before the blank line can reach the line
                // handling below and be parsed as a header.
                if (flag == 0) {
                    break;
                }
                AsyncChannel.checked ^= true;
            }

            if (lastBytes[2] == 13 && lastBytes[3] == 10) {
                // Drops the trailing CR LF. For example, the 9 bytes "Host: x\r\n" become the
                // 7-char text "Host: x".
                String text = new String(lineBuffer.toByteArray(), 0, lineBuffer.size() - 2).trim();
                headerLine:
                {
                    // the first line is the start line, every later one a header
                    if (status == null) {
                        // A null status means no line has been parsed yet. If the parser itself
                        // returns null, the next line is again treated as a start line.
                        status = startLineParser.execute(new Object[] {text});
                        if (flag == 0) {
                            break headerLine;
                        }
                    }
                    String[] header = HeaderMap.parseLine(new Object[] {text});
                    if (header == null) {
                        // A line that parseLine cannot split fails the whole read.
                        throw new IOException(error[0]);
                    }
                    // The map is created lazily, so a head with only a start line yields null
                    // headers.
                    if (headers == null) {
                        headers = new HeaderMap();
                    }
                    headers.addValue(new Object[] {header[0], header[1]});
                }
                // lastBytes is not cleared here. That lets the previous line's CR LF pair with the
                // blank line's CR LF to end the head.
                lineBuffer.reset();
            }

            if (flag != 0) {
                break;
            }
        }

        return new HttpResponse(status, headers);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public HttpMessage setInput(Object[] args) {
        InputStream stream = (InputStream) args[0];
        this.input = stream;
        return this;
    }

    public HttpMessage writeTo(Object[] args) throws IOException {
        OutputStream stream = (OutputStream) args[0];
        // writeTo always includes the body, when one is set.
        return this.writeWithHeaders(new Object[] {stream, true});
    }

    public ByteArrayOutputStream toBytes(Object[] args) throws IOException {
        boolean withBody = (Boolean) args[0];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        this.writeWithHeaders(new Object[] {stream, withBody});
        return stream;
    }

    @Override
    public String toString() {
        try {
            // Renders only the start line and headers, so the body stream is not consumed; an
            // IOException yields null.
            return this.toBytes(new Object[] {false}).toString();
        } catch (IOException e) {
            return null;
        }
    }

    public HttpMessage writeWithHeaders(Object[] args) throws IOException {
        OutputStream stream = (OutputStream) args[0];
        boolean withBody = (Boolean) args[1];
        stream.write(this.buildStartLine(new Object[]{}).getBytes());
        // The CRLF appended after the header map text is what ends the head.
        stream.write((this.headerMap.toString() + String.valueOf(lineEnding)).getBytes());
        if (withBody) {
            InputStream body = this.input;
            // The body is copied only when setInput supplied a stream; otherwise only the head is
            // written.
            if (body != null) {
                StreamCloser.copy(new Object[] {body, stream});
            }
        }

        return this;
    }
}
