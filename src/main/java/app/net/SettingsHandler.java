/*
 * Handles the settings result of a connection: a completed result is merged into the owner
 * ConnectionHandler's state and starts the owner if it is not busy, and a failure is logged and,
 * depending on ConnectionHandler.inited, passed on to the owner.
 */
package app.net;

import java.util.logging.Level;

public class SettingsHandler implements ConnectionListener
{
	public static final String[] messages;
	
	public final ConnectionHandler owner;
	
	static
	{
		// Decodes the log messages from consecutive chunks of the data string
		String[] decoded = new String[3];
		int end = -1;
		char chunkLength = '1';
		int count = 0;
		while (true)
		{
			int start = end + 1;
			// Each chunk's length is the char that follows the previous chunk, and the first chunk
			// uses the value of the char '1'; decoding stops once a chunk ends at or beyond index
			// 130.
			end = chunkLength + start;
			char[] chars = "".substring(start, end).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 49;
						break;
					case 2:
						mask = 6;
						break;
					case 3:
						mask = 92;
						break;
					case 4:
						mask = 111;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 13;
						break;
				}
				chars[i] = (char)(chars[i] ^ mask);
			}
			decoded[count++] = CharArrayStrings.internChars(chars);
			if (end >= 130)
			{
				messages = decoded;
				break;
			}
			chunkLength = "".charAt(end);
		}
	}
	
	public SettingsHandler(final ConnectionHandler owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void failed(final Object... args)
	{
		logError(args[0], args[1]);
	}
	
	@Override
	public void completed(final Object... args)
	{
		process((Settings)args[0], (AsyncChannel)args[1]);
	}
	
	public void process(final Object... args)
	{
		final Settings settings = (Settings)args[0];
		final AsyncChannel channel = (AsyncChannel)args[1];
		ConnectionHandler.LOG.info(messages[2]);
		final Settings pendingState = ConnectionHandler.getState(this.owner).merge(new Object[] { settings });
		
		// merge leaves both of its inputs unchanged, as FrameTest shows, so the result has to be
		// stored back.
		ConnectionHandler.setState(this.owner, pendingState);
		
		if (!ConnectionHandler.isBusy(this.owner))
		{
			// busy is set before start, so the owner is started only when it was not already busy.
			ConnectionHandler.setBusy(this.owner, true);
			ConnectionHandler.start(this.owner);
		}
	}
	
	public void logError(final Object... args)
	{
		final Throwable throwable = (Throwable)args[0];
		final AsyncChannel channel = (AsyncChannel)args[1];
		boolean flag = ConnectionHandler.inited;
		if (throwable instanceof HttpStatusException)
		{
			final HttpStatusException ex = (HttpStatusException)throwable;
			// A nonzero status logs a warning, plus an info line when inited; status 0 logs only
			// the info line.
			if (ex.statusCode != 0)
			{
				ConnectionHandler.LOG.log(Level.WARNING, messages[0], ex.getMessage());
				if (flag)
				{
					ConnectionHandler.LOG.log(Level.INFO, messages[1], ex.getMessage());
				}
			}
			else
			{
				ConnectionHandler.LOG.log(Level.INFO, messages[1], ex.getMessage());
			}
			
			// When not inited, status failures stop here; other throwables, and status failures
			// once inited, go on to reportErrorTo.
			if (!flag)
			{
				return;
			}
		}
		
		ConnectionHandler.reportErrorTo(this.owner, throwable);
	}
}
