package app.net;

import java.io.IOException;

/**
 * Parses an HTTP status line into protocol, code and reason. readResponse calls it through
 * execute, which returns this same instance with its fields filled. Each failure throws
 * IOException with one of three messages decoded at class load.
 */
public class StatusLine implements Operation {
    public static final String[] error;
    public String protocol;
    public String reason;
    public int statusCode;

    public StatusLine() {
    }

    @Override
    public Object execute(Object[] args) throws IOException {
        String line = (String) args[0];
        return parseLine(new Object[] {line});
    }

    public StatusLine parseLine(Object[] args) throws IOException {
        String str = (String) args[0];
        int flag = HttpMessage.parseDepth;
        // The limit of 3 keeps spaces inside the reason: "A 200 B C" splits into "A", "200" and "B
        // C". A line with no reason part is rejected.
        String[] parts = str.split(" ", 3);
        if (parts.length < 3) {
            throw new IOException(error[2]);
        }

        // Fields are assigned as parsing proceeds, so a later failure leaves protocol already set
        // on this instance.
        protocol = parts[0];
        // The protocol must equal one of the three DefaultHeaders entries exactly, because
        // contains compares with equals.
        if (!HttpMessage.defaultHeaders.contains(protocol)) { //accepted protocol string
            throw new IOException(error[0]);
        }

        try {
            // Any text that Integer.valueOf rejects becomes an IOException. For example, "A  B"
            // has an empty middle part.
            statusCode = Integer.valueOf(parts[1]);
        } catch (NumberFormatException e) {
            throw new IOException(error[1]);
        }

        reason = parts[2];

        // When checked is true, this increments the shared parseDepth, which readResponse reads.
        if (AsyncChannel.checked) {
            HttpMessage.parseDepth = flag + 1;
        }

        return this;
    }

    static {
        // decodes the message table, stored as length-prefixed chunks
        String[] decoded = new String[3];
        // Uses the same chunk layout as the other tables; decoding stops once a chunk ends at or
        // past 88.
        char chunkLength = '\u0019';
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
                        mask = 20;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 89;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[count++] = CharArrayStrings.internChars(chars);
            if (end >= 88) {
                break;
            }
            chunkLength = ""
                    .charAt(end);
        }
        error = decoded;
    }

    public StatusLine(int i) {
    }
}
