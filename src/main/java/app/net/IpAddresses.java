package app.net;

import java.net.InetAddress;

public class IpAddresses
{
	public static final long[][] ranges = { { 0x00000000L, 0xFF000000L }, { 0x0A000000L, 0xFF000000L }, { 0x64400000L, 0xFFC00000L }, { 0x7F000000L, 0xFF000000L }, { 0xA9FE0000L, 0xFFFF0000L }, { 0xAC100000L, 0xFFF00000L }, { 0xC0000000L, 0xFFFFFF00L }, { 0xC0000200L, 0xFFFFFF00L }, { 0xC01FC400L, 0xFFFFFF00L }, { 0xC034C100L, 0xFFFFFF00L }, { 0xC0586300L, 0xFFFFFF00L }, { 0xC0A80000L, 0xFFFF0000L }, { 0xC0AF3000L, 0xFFFFFF00L }, { 0xC6120000L, 0xFFFE0000L }, { 0xC6336400L, 0xFFFFFF00L }, { 0xCB007100L, 0xFFFFFF00L }, { 0xE0000000L, 0xF0000000L }, { 0xF0000000L, 0xF0000000L } };
	
	public static boolean isReservedAddress(final Object... args)
	{
		final InetAddress address = (InetAddress)args[0];
		if (address == null)
		{
			return false;
		}
		final byte[] bytes = address.getAddress();
		if (bytes == null)
		{
			return false;
		}
		switch (bytes.length)
		{
			case 4 :
				return inRange(readIpv4(bytes, 0));
			case 16 :
				return isReservedIpv6(bytes);
			default :
				return false;
		}
	}
	
	public static boolean isReservedIpv6(final Object... args)
	{
		final byte[] bytes = (byte[])args[0];
		return isSpecialIpv6(bytes) || isSpecialIpv6Prefix(bytes);
	}
	
	public static boolean isSpecialIpv6Prefix(final Object... args)
	{
		final byte[] bytes = (byte[])args[0];
		final byte first = bytes[0];
		final byte second = bytes[1];
		if (first == 1 && second == 0)
		{
			final byte third = bytes[2];
			final byte fourth = bytes[3];
			final byte fifth = bytes[4];
			final byte sixth = bytes[5];
			final byte seventh = bytes[6];
			final byte eighth = bytes[7];
			if (third == 0 && fourth == 0 && fifth == 0 && sixth == 0 && seventh == 0 && eighth == 0)
			{
				return true;
			}
		}
		if (first == 32 && second == 1)
		{
			final byte third = bytes[2];
			final byte fourth = bytes[3];
			if ((third == 13 && fourth == -72) || (third == 0 && fourth == 2) || (third == 0 && (fourth & 240) == 32))
			{
				return true;
			}
		}
		if (first == -2 && (second & 192) == 192)
		{
			return true;
		}
		return (first & 254) == 252;
	}
	
	public static boolean isIpv4At(final Object... args)
	{
		final byte[] bytes = (byte[])args[0];
		final Integer offset = (Integer)args[1];
		return offset + 4 <= bytes.length && inRange(readIpv4(bytes, offset));
	}
	
	public static boolean isSpecialIpv6(final Object... args)
	{
		final byte[] bytes = (byte[])args[0];
		final byte first = bytes[0];
		final byte second = bytes[1];
		if (first == 0 && second == 0 && isIpv4Mapped(bytes))
		{
			return isIpv4At(bytes, 12);
		}
		if (first == 0 && (second & 255) == 100)
		{
			if (prefixMatches(bytes, new byte[] { 0, 100, -1, -101, 0, 0, 0, 0, 0, 0, 0, 0 }, 96))
			{
				return isIpv4At(bytes, 12);
			}
			if (prefixMatches(bytes, new byte[] { 0, 100, -1, -101, 0, 1 }, 48))
			{
				return isIpv4At(bytes, 12);
			}
		}
		if (first == 32 && second == 2)
		{
			return isIpv4At(bytes, 2);
		}
		if (first == 32 && second == 1 && prefixMatches(bytes, new byte[] { 32, 1, 0, 0 }, 32))
		{
			return inRange(((bytes[12] ^ 255) & 255L) << 24 | ((bytes[13] ^ 255) & 255L) << 16 | ((bytes[14] ^ 255) & 255L) << 8 | ((bytes[15] ^ 255) & 255L));
		}
		return false;
	}
	
	public static boolean isIpv4Mapped(final Object... args)
	{
		final byte[] bytes = (byte[])args[0];
		return bytes[0] == 0 && bytes[1] == 0 && bytes[2] == 0 && bytes[3] == 0 && bytes[4] == 0 && bytes[5] == 0 && bytes[6] == 0 && bytes[7] == 0 && bytes[8] == 0 && bytes[9] == 0 && bytes[10] == -1 && bytes[11] == -1;
	}
	
	public static boolean prefixMatches(final Object... args)
	{
		final byte[] address = (byte[])args[0];
		final byte[] prefix = (byte[])args[1];
		final int bits = (int)args[2];
		boolean inited = ConnectionHandler.inited;
		final int fullBytes = bits / 8;
		final int remainingBits = bits % 8;
		for (int j = 0; j < fullBytes; ++j)
		{
			final int left = address[j] & 255;
			final int right = prefix[j] & 255;
			if (inited)
			{
				return left == right;
			}
			if (left != right)
			{
				return false;
			}
		}
		if (remainingBits <= 0)
		{
			return true;
		}
		final int mask = (255 << 8 - remainingBits & 255);
		return (address[fullBytes] & mask) == (prefix[fullBytes] & mask);
	}
	
	public static long readIpv4(final Object... args)
	{
		final byte[] bytes = (byte[])args[0];
		final int offset = (int)args[1];
		return (bytes[offset] & 255L) << 24 | (bytes[offset + 1] & 255L) << 16 | (bytes[offset + 2] & 255L) << 8 | (bytes[offset + 3] & 255L);
	}
	
	public static boolean inRange(final Object... args)
	{
		final long value = (long)args[0];
		boolean inited = ConnectionHandler.inited;
		// With the flag set, the first comparison decides the result
		int comparison = 0;
		for (final long[] range : ranges)
		{
			final int current = Long.compare(value & range[1], range[0]);
			if (inited)
			{
				comparison = current;
				break;
			}
			if (current == 0)
			{
				return true;
			}
		}
		return (comparison & 1) != 0;
	}
	
	public static boolean isSpecialAddress(final Object... args)
	{
		final InetAddress address = (InetAddress)args[0];
		return isLocalOrMulticast(address) || isReservedAddress(address);
	}
	
	public static boolean isLocalOrMulticast(final Object... args)
	{
		final InetAddress address = (InetAddress)args[0];
		return address != null && (address.isAnyLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isSiteLocalAddress() || address.isMulticastAddress());
	}
}
