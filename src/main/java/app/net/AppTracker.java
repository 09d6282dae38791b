/*
 * A single shared object that getInstance builds. It loads preferences, creates the report
 * uploader, listens for a package-scoped broadcast, and turns default-network changes into
 * ReconnectListener calls. triggerUpload marks it started and sends a report whose content depends
 * on whether the rating prompt was already shown.
 */
package app.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;

/* One per process: the app's preferences and the report uploader, started by getInstance. */
public class AppTracker {
    public static AppTracker instance;
    public static final TaggedLogger LOGGER = TaggedLogger.forTag(AppTracker.class.getName());
    public final AppPrefs prefs;
    public final ReportUploader uploader;
    public boolean started;

    public AppTracker(Context context) {
        prefs = AppPrefs.create(new Object[]{context});
        uploader = new ReportUploader(new DefaultConfig(), prefs);
        // The action is the package name plus ".STATS", so each app listens on its own action.
        context.registerReceiver(new StatsReceiver(this), new IntentFilter(context.getPackageName() + ".STATS"), Context.RECEIVER_EXPORTED);
        final ResultHandler reconnect = new ReconnectListener(this);
        // onAvailable maps to onSuccess and onLost to onError, and each passes the Network in
        // args[0].
        context.getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                reconnect.onSuccess(new Object[]{network});
            }

            @Override
            public void onLost(Network network) {
                reconnect.onError(new Object[]{network});
            }
        });
    }

    public static synchronized AppTracker getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the singleton holds no reference to the
            // calling component.
            instance = new AppTracker(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isStarted(Object[] args) {
        return ((AppTracker) args[0]).started;
    }

    /* Sends the report, skipping the rating part once the user has been asked. */
    public static void triggerUpload(Object[] args) {
        AppTracker tracker = (AppTracker) args[0];
        // started is set before sendAsync is called, and nothing in this class resets it.
        tracker.started = true;
        tracker.uploader.sendAsync(tracker.prefs.hasRatingPrompted(new Object[0]));
    }

    public static TaggedLogger getLogger() {
        return LOGGER;
    }
}
