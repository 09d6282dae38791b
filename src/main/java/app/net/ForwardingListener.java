package app.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Forwards each of these callbacks to a ClientImpl created in the constructor. It casts the
 * incoming arguments to their expected types and builds a fresh argument array for the delegate.
 * onStart and onSuccess pass an empty array whatever they receive.
 */
public class ForwardingListener implements Callbacks {
    public static boolean initialized;
    public ClientImpl delegate;

    public ForwardingListener() {
        this.delegate = new ClientImpl(0);
    }

    @Override
    public void onStart(Object[] args) {
        this.delegate.onStart(new Object[] {});
    }

    @Override
    public void onStop(Object[] args) {
        DrawerPanel panel = (DrawerPanel) args[0];
        this.delegate.onStop(new Object[] {panel});
    }

    @Override
    public void onPause(Object[] args) {
        ReportView view = (ReportView) args[0];
        this.delegate.onPause(new Object[] {view});
    }

    @Override
    public void onResume(Object[] args) {
        // Unboxing throws NullPointerException if the first argument is null. Every cast in this
        // class throws ClassCastException on a wrong type before the delegate is reached.
        boolean enabled = (Boolean) args[0];
        this.delegate.onResume(new Object[] {enabled});
    }

    @Override
    public void onError(Object[] args) {
        Context context = (Context) args[0];
        InitOptions options = (InitOptions) args[1];
        SharedPreferences prefs = (SharedPreferences) args[2];
        // The context, options and preferences keep the order in which they arrived.
        this.delegate.onError(new Object[] {context, options, prefs});
    }

    @Override
    public void onSuccess(Object[] args) {
        this.delegate.onSuccess(new Object[] {});
    }

    @Override
    public void onCancel(Object[] args) {
        CancelToken token = (CancelToken) args[0];
        this.delegate.onCancel(new Object[] {token});
    }
}
