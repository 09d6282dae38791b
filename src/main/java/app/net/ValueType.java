/*
 * Maps a first byte to its value type by the MessagePack format table, masking the Integer to 0 to
 * 255 first so that signed bytes work too.
 */
package app.net;

/* The MessagePack value type that a first byte starts. */
public enum ValueType {
    NIL, BOOLEAN, INTEGER, FLOAT, STRING, BINARY, ARRAY, MAP, EXTENSION, INVALID;

    public static ValueType fromCode(Object[] args) {
        int b = (Integer) args[0] & 0xff;
        if (b <= 0x7f || b >= 0xe0) return INTEGER;
        // The fixed-size ranges come first: 0x80 to 0x8f is fixmap, 0x90 to 0x9f fixarray and 0xa0
        // to 0xbf fixstr.
        if (b <= 0x8f) return MAP;
        if (b <= 0x9f) return ARRAY;
        if (b <= 0xbf) return STRING;
        switch (b) {
            case 0xc0: return NIL;
            case 0xc2: case 0xc3: return BOOLEAN;
            case 0xc4: case 0xc5: case 0xc6: return BINARY;
            case 0xca: case 0xcb: return FLOAT;
            case 0xd9: case 0xda: case 0xdb: return STRING;
            case 0xdc: case 0xdd: return ARRAY;
            case 0xde: case 0xdf: return MAP;
        }
        if ((b >= 0xc7 && b <= 0xc9) || (b >= 0xd4 && b <= 0xd8)) return EXTENSION;
        if (b >= 0xcc && b <= 0xd3) return INTEGER;
        // Only 0xc1, the byte that MessagePack leaves unused, reaches this line.
        return INVALID;
    }

    public ValueType getCategory(Object[] args) {
        return this;
    }
}
