/*
 * Fails a connection whose host lookup has run too long: it logs the tag with the loop and the
 * host, fails with code 4 and clears resolveStartTime; a connection that is already closed is left
 * alone.
 */
package app.net;

import java.util.logging.Level;

public class ResolveTimeoutTask implements Runnable
{
	public final ConnectionRef ref;
	
	public ResolveTimeoutTask(ConnectionRef ref)
	{
		this.ref = ref;
	}
	
	@Override
	public void run()
	{
		if (NetConnection.isClosed(new Object[] { ref.connection })) return;

		Object[] params = new Object[] { ref.connection.ioScheduler, NetConnection.getHost(new Object[] { ref.connection }) };
		NetConnection.logWith(new Object[] { ref.connection, ConnectionHandler.LOG, Level.FINE, tag, params });
		NetConnection.failWithCode(new Object[] { ref.connection, 4 });
		// Clearing the start time stops onIdle from running this task again on the next tick.
		NetConnection.setResolveStartTime(new Object[] { ref.connection, 0L });
	}
	
	public static final String tag;

	/* The tag is stored XOR-masked. */
	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			// Each char is XORed with one of seven masks, chosen by its index mod 7.
			switch (i % 7)
			{
				case 0: mask = 62; break;
				case 1: mask = 16; break;
				case 2: mask = 96; break;
				case 3: mask = 94; break;
				case 4: mask = 89; break;
				case 5: mask = 102; break;
				default: mask = 114; break;
			}
			chars[i] ^= mask;
		}
		tag = CharArrayStrings.internChars(chars);
	}
}
