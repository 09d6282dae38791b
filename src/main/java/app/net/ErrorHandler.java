/*
 * Adapts ConnectionListener callbacks for an owning NetConnection. completed forwards results to
 * the subclass's process, and any IOException it throws goes to failed. failed reports
 * HttpStatusException through failWithCode and other errors through onFailure.
 */
package app.net;

import java.io.IOException;

public abstract class ErrorHandler implements ConnectionListener
{
	public final NetConnection owner;
	
	public abstract void process(Object[] args) throws IOException;

	public ErrorHandler(NetConnection owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void failed(Object[] args) {
		Throwable e = (Throwable) args[0];
		Object result = args[1];
		boolean debug = ConnectionHandler.inited;
		if (e instanceof HttpStatusException)
		{
			// Reported by status code only, then the method returns, unless
			// ConnectionHandler.inited is true. In that case the error also goes through the
			// generic path below.
			NetConnection.failWithCode(new Object[] { owner, ((HttpStatusException) e).statusCode });
			
			if (!debug) return;
		}
		
		e.printStackTrace();
		NetConnection.onFailure(new Object[] { owner, e, 7 });
	}
	
	@Override
	public void completed(Object[] args) {
		Object obj = args[0];
		Object data = args[1];
		try
		{
			process(new Object[] { obj, data });
		}
		catch (IOException e)
		{
			// No result accompanies a failure raised by process.
			failed(new Object[] { e, null });
		}
	}
}
