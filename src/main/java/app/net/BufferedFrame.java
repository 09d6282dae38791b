/*
 * Pairs a compression flag with a payload buffer; encode ignores its arguments and always returns
 * one fixed byte.
 */
package app.net;

import java.nio.ByteBuffer;

public class BufferedFrame implements Encoder {
	public boolean compressed;
	public ByteBuffer payload;

	public BufferedFrame(boolean compressed, ByteBuffer payload) {
		this.compressed = compressed;
		this.payload = payload;
	}

	@Override
	public byte encode(Object[] args) {
		return 0x6;
	}
}
