/*
 * Builds shared state once, at class load: a charset whose name is decoded in place, plus one
 * BufferConfig and one CodecOptions. decode takes a byte array from the first argument slot and
 * hands it to the shared CodecOptions, which creates the stream decoder.
 */
package app.net;

import java.nio.charset.Charset;

public class Decoder {

	public static final Charset charset;
	public static final BufferConfig lookup;
	public static final CodecOptions encoder;

	static {
		char[] chars = "".toCharArray();
		int sl = chars.length;
		for (int k = 0; k < sl; k++) {
			char c = chars[k];
			// Each character is XORed with a key chosen by its position modulo 7, so the key
			// sequence repeats every seven characters.
			switch (k % 7) {
				case 0: {
					c ^= 42;
					break;
				}

				case 1: {
					c ^= 117;
					break;
				}
				case 2: {
					c ^= 112;
					break;
				}
				case 3: {
					c ^= 52;
					break;
				}
				case 4: {
					c ^= 79;
					break;
				}
				case 5: {
					c ^= 17;
					break;
				}
				default: {
					c ^= 29;
				}

			}

			chars[k] = c;
		}
		String decoded = new String(chars);
		String name = decoded.intern();
		charset = Charset.forName(name);
		lookup = new BufferConfig();
		encoder = new CodecOptions();
	}

	public static StreamDecoder decode(Object[] args) {
		byte[] data = (byte[]) args[0];
		StreamDecoder decoder = encoder.newStreamFromBytes(new Object[]{data});
		return decoder;
	}
}
