/*
 * Decoded header fields; encode always returns 3, the descriptor frame type.
 */
package app.net;

import java.util.List;

public class Descriptor implements Encoder {
    public List items;
    public String label;
    public int count;
    public int index;

    @Override
    public byte encode(Object[] args) {
        return 3;
    }
}
