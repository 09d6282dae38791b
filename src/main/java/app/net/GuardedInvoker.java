package app.net;

/* A listener whose success path runs execute; what execute throws takes the failure path, which ErrorHandler2 reports. */
public abstract class GuardedInvoker implements ConnectionListener {
    public final Object target;

    public GuardedInvoker(Object target) {
        this.target = target;
    }

    public abstract void execute(Object[] args) throws Throwable;

    @Override
    public void failed(Object... args) {
        new ErrorHandler2((TransportService) target).onComplete(args);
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
