package app.net;

public class BufferedSource implements Stream
{
	public static final String key;
	
	public ByteBufferBase source;
	public boolean isClosed;
	public static boolean closed;
	
	static
	{
		// Decodes the message used for the null check
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 50;
					break;
				case 1:
					mask = 96;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 116;
					break;
				case 4:
					mask = 12;
					break;
				case 5:
					mask = 18;
					break;
				default:
					mask = 10;
					break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		key = CharArrayStrings.internChars(chars);
	}
	
	public BufferedSource(final ByteBufferBase source)
	{
		final boolean closed = BufferedSource.closed;
		this.source = source;
		if (source == null)
		{
			this.isClosed = true;
			if (!closed)
			{
				return;
			}
		}
		this.isClosed = false;
	}
	
	public BufferedSource(byte[] array)
	{
		this(array, 0, array.length);
	}
	
	public BufferedSource(final byte[] buffer, final int offset, final int length)
	{
		this(ByteBufferBase.wrap(java.util.Objects.requireNonNull(buffer, key), offset, length));
	}
	
	@Override
	public ByteBufferBase takeSource(final Object... args)
	{
		if (this.isClosed)
		{
			return null;
		}
		this.isClosed = true;
		return this.source;
	}
	
	@Override
	public void close()
	{
		this.source = null;
		this.isClosed = true;
	}
}
