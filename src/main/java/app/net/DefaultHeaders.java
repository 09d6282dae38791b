/*
 * Builds a fixed list of three strings from a table that is decoded once at class load.
 * HttpMessage keeps one shared instance, and StatusLine checks parsed protocol strings for
 * membership in it.
 */
package app.net;

import java.util.ArrayList;

public final class DefaultHeaders extends ArrayList {
    public static final String[] index;

    public DefaultHeaders() {
        // Entries are added in the order index[2], index[0], index[1].
        this.add(index[2]);
        this.add(index[0]);
        this.add(index[1]);
    }

    static {
        // decodes the entry table, stored as length-prefixed chunks
        String[] decoded = new String[3];
        // Each chunk's length comes from the char just before it. The first length is given here,
        // and each later one is read at the position where the previous chunk ended, so start
        // skips that length char.
        char chunkLength = '\b';
        int end = -1;
        int count = 0;
        while (true) {
            int start = end + 1;
            end = chunkLength + start;
            char[] chars = "".substring(start, end).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // Each char is XORed with a mask chosen by its position modulo 7, so the seven
                // masks repeat in a cycle along the chunk.
                switch (i % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[count++] = CharArrayStrings.internChars(chars);
            // Decoding stops once a chunk ends at or past position 26; the array has room for
            // three entries.
            if (end >= 26) {
                break;
            }
            chunkLength = "".charAt(end);
        }
        index = decoded;
    }
}
