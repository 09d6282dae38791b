/*
 * Text codec settings with getters that ignore their arguments. newStreamFromBytes builds a
 * StreamDecoder over the given bytes and hands it this same options object.
 */
package app.net;

import java.nio.charset.CodingErrorAction;

public class CodecOptions {
    public boolean enabled;
    public boolean strict;
    /**
     * REPLACE substitutes malformed or unmappable input instead of raising an error, unless these
     * fields are changed.
     */
    public CodingErrorAction encoderAction = CodingErrorAction.REPLACE;
    public CodingErrorAction decoderAction = CodingErrorAction.REPLACE;
    public int maxLength = Integer.MAX_VALUE;
    public int chunkSize = 8192;

    public StreamDecoder newStreamFromBytes(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        return new StreamDecoder(new BufferedSource(bytes), this);
    }

    public boolean isEnabled(Object[] args) {
        return enabled;
    }

    public boolean isStrict(Object[] args) {
        return strict;
    }

    public CodingErrorAction getEncoderAction(Object[] args) {
        return encoderAction;
    }

    public CodingErrorAction getDecoderAction(Object[] args) {
        return decoderAction;
    }

    public int getMaxLength(Object[] args) {
        return maxLength;
    }

    public int getChunkSize(Object[] args) {
        return chunkSize;
    }
}
