package app.net;

/**
 * Triggers an upload on the tracker on both success and error, ignoring the arguments in each
 * case.
 */
public class ReconnectListener implements ResultHandler {
    public final AppTracker tracker;

    public ReconnectListener(AppTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onSuccess(Object[] args) {
        AppTracker.triggerUpload(new Object[] {this.tracker});
    }

    @Override
    public void onError(Object[] args) {
        AppTracker.triggerUpload(new Object[] {this.tracker});
    }
}
