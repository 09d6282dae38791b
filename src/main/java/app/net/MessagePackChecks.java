/*
 * Tests one MessagePack first byte, passed as an Integer, against the fix-size formats.
 */
package app.net;

public final class MessagePackChecks
{
	public static final boolean isPositiveFixint(Object[] args)
	{
		int c = (Integer) args[0];
		return (c & 0xFFFFFF80) == 0;
	}
	
	public static final boolean isFixint(Object[] args)
	{
		int c = (Integer) args[0];
		c &= 0xFF;
		return c <= 0x7F || c >= 0xE0;
	}
	
	/**
	 * Only a sign-extended byte matches: (byte) 0x83 gives -125, which is 0xFFFFFF83 and masks to
	 * 0xFFFFFF80, while the int 0x83 does not match; isFixstr and isFixarray work the same way.
	 */
	public static final boolean isFixmap(Object[] args)
	{
		int c = (Integer) args[0];
		return (c & 0xFFFFFFF0) == 0xFFFFFF80;
	}

	public static final boolean isNegativeFixint(Object[] args)
	{
		int c = (Integer) args[0];
		return (c & 0xFFFFFFE0) == 0xFFFFFFE0;
	}
	
	public static final boolean isFixstr(Object[] args)
	{
		int c = (Integer) args[0];
		return (c & 0xFFFFFFE0) == 0xFFFFFFA0;
	}
	
	public static final boolean isFixarray(Object[] args)
	{
		int c = (Integer) args[0];
		return (c & 0xFFFFFFF0) == 0xFFFFFF90;
	}
}
