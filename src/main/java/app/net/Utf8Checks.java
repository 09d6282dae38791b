package app.net;

public final class Utf8Checks
{
	public static final boolean isAscii(Object[] args)
	{
		int c = (Integer) args[0];
		return (c & 0xFFFFFF80) == 0;
	}
	
	public static final boolean isValidLead(Object[] args)
	{
		int c = (Integer) args[0];
		c &= 0xFF;
		return c <= 0x7F || c >= 0xE0;
	}
	
	public static final boolean isCont80(Object[] args)
	{
		int c = (Integer) args[0];
		return (c & 0xFFFFFFF0) == 0xFFFFFF80;
	}

	public static final boolean isLeadE0(Object[] args)
	{
		int c = (Integer) args[0];
		return (c & 0xFFFFFFE0) == 0xFFFFFFE0;
	}
	
	public static final boolean isContA0(Object[] args)
	{
		int c = (Integer) args[0];
		return (c & 0xFFFFFFE0) == 0xFFFFFFA0;
	}
	
	public static final boolean isCont90(Object[] args)
	{
		int c = (Integer) args[0];
		return (c & 0xFFFFFFF0) == 0xFFFFFF90;
	}
}
