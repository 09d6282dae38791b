/*
 * completed needs at least two arguments, because a failure reuses args[1] as the attachment.
 * failed casts target to TransportService, so the cast only succeeds when target is one.
 */
package app.net;

/* A listener whose success path runs execute; what execute throws takes the failure path, which ErrorReporter reports. */
public abstract class GuardedInvoker implements ConnectionListener {
    public final Object target;

    public GuardedInvoker(Object target) {
        this.target = target;
    }

    public abstract void execute(Object[] args) throws Throwable;

    @Override
    public void failed(Object... args) {
        new ErrorReporter((TransportService) target).onError(args);
    }

    @Override
    public void completed(Object... args) {
        try {
            execute(args);
        } catch (Throwable e) {
            failed(e, args[1]);
        }
    }
}
