/*
 * Records callbacks instead of acting on them: each method stores its argument array in calls
 * under its own method name.
 */
package app.net;

import java.util.HashMap;

/* Keeps what each call hands it, under the call's name. */
public class ClientImpl implements Callbacks {
    /**
     * One entry per name, so a repeated call replaces the earlier arguments. The stored array is
     * the caller's own, not a copy.
     */
    public final HashMap calls = new HashMap();

    /**
     * The int argument is ignored.
     */
    public ClientImpl(int i) {
    }

    @Override
    public void onStart(Object[] args) {
        calls.put("onStart", args);
    }

    @Override
    public void onStop(Object[] args) {
        calls.put("onStop", args);
    }

    @Override
    public void onPause(Object[] args) {
        calls.put("onPause", args);
    }

    @Override
    public void onResume(Object[] args) {
        calls.put("onResume", args);
    }

    @Override
    public void onError(Object[] args) {
        calls.put("onError", args);
    }

    @Override
    public void onSuccess(Object[] args) {
        calls.put("onSuccess", args);
    }

    @Override
    public void onCancel(Object[] args) {
        calls.put("onCancel", args);
    }
}
