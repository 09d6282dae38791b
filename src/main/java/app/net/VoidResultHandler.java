/*
 * Handles a completed operation that carries no result by calling ResponseSender.sendGreeting with
 * the target and the channel. execute only unpacks its arguments and forwards them to dispatch.
 */
package app.net;

public class VoidResultHandler extends GuardedInvoker
{
	public final ResponseSender target;
	
	public VoidResultHandler(ResponseSender target)
	{
		super(target);
		this.target = target;
	}

	@Override
	public void execute(Object[] args) throws Throwable {
		AsyncChannel chan = (AsyncChannel) args[0];
		Void v = (Void) args[1];
		dispatch(new Object[] { chan, v });
	}
	
	public void dispatch(Object[] args)
	{
		AsyncChannel c = (AsyncChannel) args[0];
		Void v = (Void) args[1];
		ResponseSender.sendGreeting(new Object[] { target, c });
	}
}
