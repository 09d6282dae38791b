/*
 * Adapts a Connection into a byte-at-a-time InputStream. Each read checks the current ByteBuffer
 * by calling a ByteBuffer method found by reflection, pulls a fresh buffer from the source when
 * there is no buffer yet or that check returns false, then returns the next byte. close delegates
 * to the stream that Connection.getStream returns for the same source.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class BufferInputStream extends InputStream
{
	public final Connection source;
	/**
	 * Null until the first read, and replaced each time the reflective check returns false.
	 */
	public ByteBuffer buffer;
	public final static String bufferMethodName;

	/* The method name is stored XOR-masked. */
	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0: mask = 59; break;
				case 1: mask = 48; break;
				case 2: mask = 80; break;
				case 3: mask = 107; break;
				case 4: mask = 50; break;
				case 5: mask = 93; break;
				default: mask = 1; break;
			}
			chars[i] ^= mask;
		}
		bufferMethodName = CharArrayStrings.internChars(chars);
	}
	
	public BufferInputStream(Connection source)
	{
		this.source = source;
	}
	
	@Override
	public void close() throws IOException
	{
		Connection.getStream(new Object[] { source }).close();
	}
	
	/** 
	 * Fetches a new buffer from the source unless the method looked up
	 * by name returns true for the current one.
	 */
	
	@Override
	public int read() throws IOException {
		try
		{
			// The method name passes through DigestCache.mapMethodName before each lookup, and the
			// method is found again on every read. It is invoked with no arguments, and its result
			// is cast to boolean.
			Method
			bufferGuard = ByteBuffer.class.getMethod(DigestCache.mapMethodName(bufferMethodName, ByteBuffer.class, null), (Class[])null);
			
			if (buffer == null || !((boolean) bufferGuard.invoke(buffer)))
				buffer = source.nextBuffer(new Object[0]);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		
		// Masking with 0xFF turns a signed byte into the range 0..255, so a stored -1 reads as
		// 255. An exhausted buffer yields 0.
		return buffer.hasRemaining() ? buffer.get() & 0xFF : 0;
	}
}
